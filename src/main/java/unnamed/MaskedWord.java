package unnamed;

import android.widget.Button;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * <p>Holder class for a word where only some characters are masked.</p>
 *
 * <p>Indexes in the {@link MaskedWord#positions} and {@link MaskedWord#guessed} lists always start
 * from zero.</p>
 */
public final class MaskedWord {
    public final String word;
    public final String translation;
    public final List<Integer> positions;
    public final List<Character> guessed;
    public List<String> words;
    public final char blankChar;
    public final int color;
    public SnapshotEntry listener;

    /**
     * <p>Create a new word with letters masked with the given character. The characters at the
     * indexes given in the {@code positions} list are masked and must be guessed to reveal the
     * whole word.</p>
     *
     * @param word        word with letters only
     * @param translation translation of the word
     * @param positions   indexes starting from 0
     * @param blankChar   character used to mask
     * @param color       the color of the correctly guessed letters in hexadecimal format (0xffffff)
     */
    public MaskedWord(String word, String translation,
                      List<Integer> positions, char blankChar, int color) {
        this.word = word;
        this.translation = translation;
        this.positions = positions;
        // Sorts the caller's list in place. Guesses fill the masked letters left to right, and
        // matchNext, peekNextChar and toHtml all rely on ascending positions.
        Collections.sort(this.positions);

        this.guessed = new ArrayList<Character>();
        this.blankChar = blankChar;

        this.color = color;
        this.listener = null;
    }

    /**
     * <p>Compare the given char to the next missing char. If the char matches the next char,
     * then add it to the guessed list. The next missing char can be checked with {@link
     * #peekNextChar()}. The check is done by the {@link Character#toLowerCase(char)} method.</p>
     *
     * @param c Next char to compare
     * @return True if the given char was added to the guessed list,
     * false otherwise
     */
    public boolean matchNext(char c) {
        // guessed.size() is the index of the next position to fill. Once every position is
        // guessed, no character matches.
        int index = this.guessed.size();
        if (index < this.positions.size()) {
            char next = this.word.charAt(this.positions.get(index));
            if (Character.toLowerCase(c) == Character.toLowerCase(next)) {
                // Stores the word's own character rather than c. A guess typed in the other case
                // still passes the exact comparison in isComplete.
                this.guessed.add(next);
                return true;
            }
        }
        return false;
    }

    /**
     * <p>Check if all letters are revealed.</p>
     *
     * @return True if the whole word is revealed
     */
    public boolean isComplete() {
        if (this.guessed.size() != this.positions.size())
            return false;
        for (int i = 0; i < this.positions.size(); i++) {
            Character c = this.guessed.get(i);
            int index = this.positions.get(i);
            if (!c.equals(this.word.charAt(index)))
                return false;
        }
        return true;
    }

    /**
     * @return The words, upper-cased if the next char to be guessed is upper case
     */
    public List<String> getDisplayWords() {
        // When no upper-casing is needed, this returns the stored list itself rather than a copy.
        Character next = peekNextChar();
        Locale loc = new Locale(AppUtils.mapLanguageToLocale("fi"));

        if (next != null && Character.isUpperCase(next)) {
            List<String> upperWords = new ArrayList<String>(this.words.size());
            for (String word : this.words) {
                upperWords.add(word.toUpperCase(loc));
            }
            return upperWords;
        }

        return this.words;
    }

    /**
     * <p>Return the next char to be checked if any.</p>
     *
     * @return Next char to be guessed or null if none available
     */
    public Character peekNextChar() {
        if (this.guessed.size() < this.positions.size())
            return this.word.charAt(this.positions.get(this.guessed.size()));
        return null;
    }

    /**
     * <p>Return the masked word in HTML with color information.</p>
     *
     * @return Masked word in HTML
     */
    public String toHtml() {
        StringBuilder buf = new StringBuilder(this.word);

        int i = 0;
        int offset = 0;

        while (i < this.guessed.size()) {
            char guess = this.guessed.get(i);
            // Each guessed letter becomes one font element. With a six-digit colour the element is
            // 30 characters replacing 1, so offset grows by 29 per letter.
            String element = "<font color=\"#" + String.format("%06x", this.color) + "\">"
                    + guess + "</font>";

            // Positions are ascending, so every earlier replacement lies to the left. offset
            // therefore shifts this index by exactly the characters already inserted.
            buf.replace(this.positions.get(i) + offset, this.positions.get(i) + offset + 1,
                    element);
            offset += element.length() - 1;

            ++i;
        }

        // The positions not yet guessed reuse the final offset from the loop above, so this loop
        // must run second.
        while (i < this.positions.size()) {
            buf.setCharAt(this.positions.get(i) + offset, this.blankChar);

            ++i;
        }

        // ugly hack to fix HTML trimming in spaces
        if (buf.charAt(0) == ' ')
            buf.replace(0, 1, "&nbsp;");

        return buf.toString();
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("{");
        buf.append(this.word).append(",").append(this.positions).append(",")
                .append(this.guessed).append(",");

        buf.append(this.words).append("}");

        return buf.toString();
    }

    public void setListener(SnapshotEntry listener) {
        this.listener = listener;
    }

    public void setWords(List<String> words) {
        // Keeps the caller's list and sorts it in place with a collator for the locale mapped from
        // "fi".
        this.words = words;

        Collator fiCollator =
                Collator.getInstance(new Locale(AppUtils.mapLanguageToLocale("fi")));
        Collections.sort(this.words, fiCollator);
    }

    /**
     * Returns the first character of the button text. An empty label gives null and skips the
     * settings refresh.
     */
    public static Character readButtonChar(Button button) {
        String text = button.getText().toString();
        if (text.isEmpty())
            return null;

        AppComponents.getInstance().preferences.refresh();
        return text.charAt(0);
    }

    public static boolean isHintShown() {
        // Refreshes the settings; the returned value does not depend on them.
        AppComponents.getInstance().preferences.refresh();
        return false;
    }
}
