/*
 * One pager page of a word-spelling game. It shows an image, a translation, an optional
 * native-language line and ten letter buttons. When the adapter is finished, the page's MaskedWord
 * is built once and cached in the adapter's cells under the page position. Building it hides some
 * of the word's letters and fills the buttons with those letters plus random extra ones. A button
 * press is checked against the next missing letter: a match re-labels the buttons from the word's
 * display words, and a miss records a wrong answer. Once the word is complete, applyHelp records
 * it and schedules the help task. The flags helpShown, advanced and hintsEnabled survive
 * recreation through saved-state keys si1 to si3.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.ui.components.MaterialButton;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * position, controller, dataListeners and language come from BaseGameFragment; controller is cast
 * to WriteWordAdapter wherever the game logic needs it.
 */
public class WordGameFragment extends BaseGameFragment<WriteWordAdapter> {
    public ImageView wordImage;
    /**
     * Null until onCreateView runs, which is why onResume and onDestroyView check it first.
     */
    public List<MaterialButton> letterButton = null;


    /**
     * The order of these ids fixes button indices; onLetterPressed pairs button i with display
     * word i.
     */
    public static final int[] letterButtonIds = {
            R.id.letter0_button, R.id.letter1_button, R.id.letter2_button, R.id.letter3_button, R.id.letter4_button,
            R.id.letter5_button, R.id.letter6_button, R.id.letter7_button, R.id.letter8_button, R.id.letter9_button
    };

    public TextView transView;
    public TextView natView;
    public ImageButton helpButton;
    /**
     * Set once applyHelp has posted HelpShownTask, so that the task is scheduled only once until
     * the page is reset.
     */
    public boolean helpShown;

    /**
     * Created in onCreate; its pending tasks are dropped in onPause and resetPage.
     */
    public Handler handler;

    /**
     * Becomes true on the first advanceWord, and from then on that method no longer tries to show
     * the game tutorial.
     */
    public boolean advanced;

    public LetterClickListener letterClickListener;
    public AnswerAnimationListener answerAnimationListener;

    public boolean hintsEnabled = true;
    /**
     * Set by resetPage. It makes onCreate ignore the saved si1 and the restored advanced value,
     * and makes onSaveInstanceState always save si1 as true.
     */
    public boolean resetRequested = false;

    @Override
    public void resetPage() {
        helpShown = false;
        advanced = false;
        hintsEnabled = true;
        resetRequested = true;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);

        // On a fresh start hintsEnabled keeps its field value, which is true unless changed
        // earlier.
        if (savedInst == null) {
            helpShown = false;
            advanced = false;
        } else {
            // After a reset, the value set by resetPage wins over the saved one.
            if (!resetRequested) {
                hintsEnabled = savedInst.getBoolean("si1");
            }
            helpShown = savedInst.getBoolean("si2");
            advanced = savedInst.getBoolean("si3");
        }

        // A reset also overrides any advanced value restored from saved state.
        if (resetRequested) {
            advanced = false;
        }

        handler = new Handler();
        answerAnimationListener = new AnswerAnimationListener(this);
    }

    /**
     * Moves to the next page; the first advance from this page also shows the game screen's
     * pending tutorial steps (the help button's), if the host shows tutorials.
     */
    public void advanceWord() {
        // Moves to the next page position, also passing the controller's pending count.
        int id = position + 1;
        goToPage(id, controller.getPendingCount());
        TutorialManager tutorials = AppComponents.getInstance().tutorialManager;
        // The tutorial is shown only on the first advance, only while the game screen has pending
        // steps, and only when the activity can receive tutorial callbacks.
        if (!advanced && tutorials.hasPending(TutorialManager.TutorialScreen.AT_GAME)
                && getActivity() instanceof TutorialManager.TutorialCallback) {
            tutorials.showWhenLaidOut(getActivity(), TutorialManager.TutorialScreen.AT_GAME, (TutorialManager.TutorialCallback) getActivity());
        }
        advanced = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInst) {

        // Without both collaborators no view is built. The reported message names dataListeners
        // when it is null, even if controller is null too.
        if (dataListeners == null || controller == null) {
            AppUtils.trackException(new RuntimeException(((dataListeners == null) ? "leGame_" : "gameController_") + "is null"), false);
            return null;
        }

        letterClickListener = new LetterClickListener(this);
        final View rootView = inflater.inflate(R.layout.fragment_game_ww, container, false);

        // Tags the root view with this page's position.
        rootView.setTag(position);

        // Every button shares one LetterClickListener and is added in the order of
        // letterButtonIds.
        letterButton = new ArrayList<>(letterButtonIds.length);
        for (int i = 0; i < letterButtonIds.length; i++) {
            MaterialButton button = (MaterialButton) rootView.findViewById(letterButtonIds[i]);
            letterButton.add(button);
            button.setOnClickListener(letterClickListener);
            button.setIsSquare(true);
        }

        wordImage = (ImageView) rootView.findViewById(R.id.word_imageView);
        transView = (TextView) rootView.findViewById(R.id.trans_textView);
        natView = (TextView) rootView.findViewById(R.id.nat_textView);

        helpButton = (ImageButton) rootView.findViewById(R.id.imageButtonH);
        helpButton.setImageResource(R.drawable.selector_button_gi_help);
        helpButton.setOnClickListener(new OnClickDelegate(this));
        helpButton.setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_HELP);
        // Registers the help button as a tutorial target for the game screen, matching the tag set
        // just above.
        AppComponents.getInstance().tutorialManager.queueTutorial(getActivity(), TutorialManager.TutorialScreen.AT_GAME, TutorialManager.ViewTag.VT_HELP);

        boolean lolipopVersion = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        // From API 21 letter spacing is widened on the translation text. Older devices get a
        // monospace font instead, and any failure to load it leaves the default typeface.
        if (lolipopVersion) {
            AppUtils.setLetterSpacingCompat(transView, 0.05f);
        } else {
            try {
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font/RobotoMono-Regular.ttf");
                transView.setTypeface(font);
            } catch (Exception e) {
            }
        }

        WriteWordAdapter adapter = (WriteWordAdapter) controller;
        // Only a finished adapter builds or binds the word. A cached MaskedWord is reused when the
        // view is recreated, so the page keeps the same hidden letters and buttons.
        if (adapter.isFinished) {
            MaskedWord cache = adapter.cells.get(position);
            if (cache == null) {
                if (adapter.isFinished) {
                    int position = this.position;
                    WriteWordAdapter.WriteWordGame wordGame = adapter.wordGame;
                    int id = wordGame.getWordIndex(position);
                    String word = wordGame.words.get(id).name;

                    // Indices from 0 to length - 1 are shuffled with the game's random, which
                    // decides which letters get hidden.
                    List<Integer> all = new ArrayList<>(word.length());
                    for (int i = 0, l = word.length(); i < l; i++) {
                        all.add(i);
                    }
                    AppUtils.shuffleList(all, wordGame.random);

                    int targetInt = AppUtils.levelToIndex(AppComponents.getInstance().preferences.getCurrentLevel());

                    // Hidden count = min(level cap, round(length × level ratio)), but at least 1.
                    // For example, a 7-letter word with a ratio of 0.5 rounds 3.5 up to 4; with a
                    // cap of 3 the result is 3.
                    int numLetters = Math.min(WriteWordAdapter.WriteWordGame.LEVEL_WORD_LENGTHS[targetInt], (int) Math.round(word.length() * WriteWordAdapter.WriteWordGame.LEVEL_RATIOS[targetInt]));
                    if (numLetters <= 0) {
                        numLetters = 1;
                    }

                    List<Integer> letters = new ArrayList<>(numLetters);

                    int numAdded = 0;
                    // Walks the shuffled indices, skips characters that are not allowed, and adds
                    // 1 minus whatever removeMatchedIndices returns after each addition. The loop
                    // also ends when the indices run out, so fewer than numLetters positions can
                    // end up hidden.
                    for (int i = 0; numAdded < numLetters && i < word.length(); i++) {
                        int pos = all.get(i);
                        char c = word.charAt(pos);

                        if (AppUtils.isAllowedChar(c)) {
                            letters.add(pos);
                            numAdded = numAdded + 1 - AppUtils.removeMatchedIndices(letters, word);
                        }
                    }
                    // completed grows by the target count numLetters, not by letters.size().
                    wordGame.completed += numLetters;

                    // Hidden letters are collected lower-cased in a set, so two hidden copies of
                    // one letter give a single button.
                    Set<Character> set = new HashSet<>(10);
                    String toCompare = AppUtils.toLowerCaseFinnish(word);

                    for (int i = 0; i < letters.size(); i++) {
                        set.add(toCompare.charAt(letters.get(i)));
                    }

                    // Tops the buttons up to 10. Extras are drawn at random without replacement
                    // from a copy of the game's letter set, and only allowed letters not already
                    // present are counted. For example, 3 distinct hidden letters ask for 7
                    // extras, and the loop stops early if the copy runs empty.
                    int wantedSize = 10 - set.size();
                    List<Character> list = new ArrayList<>(wordGame.letterSet);

                    list.remove(set);

                    int added = 0;
                    while (added < wantedSize && list.size() > 0) {
                        char c = list.remove(wordGame.random.nextInt(list.size()));
                        if (AppUtils.isAllowedChar(c)) {
                            boolean changed = set.add(c);
                            if (changed) {
                                added++;
                            }
                        }
                    }

                    // Button labels follow the HashSet's iteration order, not the order in which
                    // letters were added.
                    List<String> strings = new ArrayList<>();
                    for (Character c : set) {
                        strings.add(Character.toString(c));
                    }

                    // The word is masked at the chosen positions with '_'. It is stored in cells
                    // before binding, so later calls for this position find it.
                    cache = new MaskedWord(word, wordGame.words.get(id).description, letters, '_', 0);
                    cache.setListener(wordGame.words.get(id));
                    cache.setWords(strings);
                    adapter.cells.append(position, cache);

                    adapter.bindWord(this, cache);
                }
            } else {
                adapter.bindWord(this, cache);
            }
        }

        // For Finnish the native-language line is hidden and a spacer view takes its place.
        if (language.equals("fi")) {
            natView.setVisibility(View.GONE);
            rootView.findViewById(R.id.view_space).setVisibility(View.VISIBLE);
        }


        // A fresh Handler on this thread runs ViewCreatedTask later, after onCreateView has
        // returned the view.
        new Handler().post(new ViewCreatedTask(this));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Uses the same guard as onCreateView; without those collaborators nothing here was set
        // up.
        if (dataListeners == null || controller == null) {
            return;
        }

        // Click listeners and animations are removed from the buttons. The click listener's
        // fragment is cleared so late clicks are dropped, and the animation listener's view and
        // owner references are cleared.
        if (letterButton != null) {
            for (Button button : letterButton) {
                if (button != null) {
                    button.setOnClickListener(null);
                    button.setAnimation(null);
                }
            }


            if (letterClickListener != null) {
                letterClickListener.fragment = null;
            }
            letterClickListener = null;

            if (answerAnimationListener != null) {
                answerAnimationListener.view = null;
                answerAnimationListener.owner.clear();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops queued tasks on the field handler only; tasks posted on other Handler instances
        // are not affected.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs once the word is complete: records it as answered and plays its sound the first time its
     * id is seen. Returns false while letters are still missing.
     */
    public final boolean applyHelp() {
        WriteWordAdapter adapter = (WriteWordAdapter) controller;
        // The cell for this position must already exist, otherwise this line throws.
        boolean canHelp = adapter.cells.get(position).isComplete();
        if (canHelp) {
            int id = adapter.wordGame.getWordIndex(position);
            // The word's key replaces the word index; both recordAnswer and shownIds use the key.
            id = adapter.wordGame.words.get(id).key;
            adapter.recordAnswer(id, true);

            // shownIds makes refreshIfStale run only the first time a key is completed.
            if (!adapter.shownIds.contains(id)) {
                adapter.wordGame.refreshIfStale(id, false, false);
                adapter.shownIds.add(id);
            }
        }

        if (canHelp) {
            helpButton.setImageResource(R.drawable.gi_help);

            if (!helpShown) {
                helpShown = true;
                // HelpShownTask is delayed by the length of this page's sound, and helpShown keeps
                // it from being posted twice.
                int delay = adapter.getSoundLength(this);
                handler.postDelayed(new HelpShownTask(this), delay);
            }
            return true;
        }
        return false;
    }

    /**
     * When pickLetter returns null, help is applied and true is returned; otherwise nothing
     * happens.
     */
    public final boolean applyHelpIfWordDone() {
        // A non-null letter means the word still has letters to guess.
        if (((WriteWordAdapter) controller).pickLetter(this) != null) {
            return false;
        }

        applyHelp();
        return true;
    }

    /**
     * A tag of 1 keeps the button disabled even when enabling is requested; a tag of 0 or a
     * non-int tag follows state. setEnabled is called only when the state actually changes. For
     * example, onResume passing true leaves a button tagged 1 disabled.
     */
    public final void applyButtonEnabled(Button button, boolean state) {
        Object tag = button.getTag();
        if (tag == null) {
            if (button.isEnabled() != state) {
                button.setEnabled(state);
            }
            return;
        }

        int value = 0;
        try {
            // A tag that is not an Integer fails the cast, and value stays 0.
            value = (int) tag;
        } catch (Exception ignored) {
        }

        if (value == 1 && state) {
            button.setEnabled(false);
        } else if (button.isEnabled() != state) {
            button.setEnabled(state);
        }
    }

    public void setButtonEnabledState(Button button, boolean state) {
        // Records the wanted state in the tag, 0 for enabled and 1 for disabled, so
        // applyButtonEnabled can respect it later.
        button.setTag(state ? 0 : 1);
        applyButtonEnabled(button, state);
    }

    /**
     * A simple listener that forwards letter clicks to the owning fragment while it is set.
     */
    private static final class LetterClickListener implements View.OnClickListener {
        /**
         * Cleared in onDestroyView, after which onClick does nothing.
         */
        public WordGameFragment fragment;

        public LetterClickListener(WordGameFragment owner) {
            this.fragment = owner;
        }

        @Override
        public void onClick(View view) {
            if (fragment != null) {
                fragment.onLetterPressed(view);
            }
        }
    }

    public final void onLetterPressed(View view) {
        MaterialButton button = (MaterialButton) view;
        // Disabled buttons are ignored, which includes ones that applyButtonEnabled keeps
        // disabled.
        if (!button.isEnabled()) {
            return;
        }

        WriteWordAdapter adapter = (WriteWordAdapter) controller;
        MaskedWord word = adapter.cells.get(position);
        // The button's character is checked against the next missing letter of this page's word.
        boolean match = word.matchNext(MaskedWord.readButtonChar(button));

        if (!match) {
            // A miss is recorded under the word's key before the hint handling below.
            adapter.recordAnswer(word.listener.key, false);
        }

        boolean thirdExcuse = false;
        if (match) {
            this.answerAnimationListener.correct = true;
            // The view is held weakly, so the animation listener does not keep a removed button
            // alive.
            this.answerAnimationListener.view = new WeakReference<>(button);
            button.startRipple(R.color.choice_correct, Color.WHITE, 1000, this.answerAnimationListener, true);

            this.controller.bindHeader(this);
            // The cell is read again after bindHeader and may be null, in which case the
            // buttons are left unchanged.
            word = ((WriteWordAdapter) this.controller).cells.get(position);
            if (word != null) {
                List<String> words = word.getDisplayWords();
                // The first words.size() buttons show display words and are enabled. The rest are
                // blanked and marked disabled through tag 1.
                for (int i = 0; i < letterButton.size(); ++i) {
                    Button b = letterButton.get(i);
                    if (i < words.size()) {
                        b.setBackgroundResource(R.drawable.selector_button_backgorund);
                        String text = words.get(i);
                        MaskedWord.isHintShown();
                        b.setText(text);
                        setButtonEnabledState(b, true);
                    } else {
                        b.setBackgroundResource(R.drawable.selector_button_backgorund_empty_letter);
                        b.setText("");
                        setButtonEnabledState(b, false);
                    }
                }
            }

            // CorrectAnswerTask runs after the current message, once the buttons have been
            // updated.
            handler.post(new CorrectAnswerTask(this));
            return;
        }

        // With no letter left to guess, help is applied instead of showing the wrong answer
        if (((WriteWordAdapter) controller).pickLetter(this) == null) {
            thirdExcuse = true;
            applyHelp();
        }

        if (!thirdExcuse) {
            // A wrong press gets a ripple with no listener, so no end callback follows.
            button.startRipple(R.color.choice_wrong, Color.WHITE, 1000, null, true);
        }
    }

    public final void onCorrectAnswerAnimationEnd(View view) {
    }

    public final void onWrongAnswerAnimationEnd(View view) {
    }

    @Override
    public void onSlide(View view, float progress) {
    }

    // Animation listener that forwards the end of an answer animation to the owning fragment
    private static final class AnswerAnimationListener implements Animation.AnimationListener {
        /**
         * Set for each correct answer and cleared after every animation end.
         */
        public WeakReference<View> view;
        public boolean correct;
        public final WeakReference<WordGameFragment> owner;

        public AnswerAnimationListener(WordGameFragment owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Forwards only while both the fragment and the view are still alive; correct chooses
            // which handler is called.
            if (owner.get() != null && view != null && view.get() != null) {
                if (correct) {
                    owner.get().onCorrectAnswerAnimationEnd(view.get());
                } else {
                    owner.get().onWrongAnswerAnimationEnd(view.get());
                }
            }
            view = null;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * If the word is finished, help is applied. Otherwise the first button whose lower-cased text
     * contains the lower-cased next letter is pressed; if none matches, nothing happens.
     */
    public void autoPressNextLetter() {
        if (applyHelpIfWordDone()) {
            return;
        }

        // applyHelpIfWordDone returned false only because pickLetter gave a non-null letter.
        Character c = ((WriteWordAdapter) controller).pickLetter(this);

        for (Button button : letterButton) {
            // Matching is case-insensitive and checks containment; the first button in id order
            // that contains the letter is pressed.
            if (AppUtils.toLowerCaseFinnish(button.getText().toString()).contains(AppUtils.toLowerCaseFinnish(c.toString()))) {
                onLetterPressed(button);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (letterButton != null) {
            for (Button button : letterButton) {
                // Buttons marked disabled through tag 1 stay disabled, and all others are enabled.
                applyButtonEnabled(button, true);
            }
        }

        if (controller == null) {
            return;
        }

        boolean needSave = false;
        try {
            // getLetter returning null marks the word as done, and any exception leaves needSave
            // false.
            needSave = ((WriteWordAdapter) controller).getLetter(this) == null;
        } catch (Exception ex) {
        }

        if (needSave) {
            // Posted on a new Handler, so the field handler's clearing in onPause does not cancel
            // it.
            new Handler().postDelayed(new DismissRunnable(this), 250);
        }
    }

    @Override
    public void onPageHidden() {

    }

    @Override
    public void onPageShown() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("frPos", position);
        // After a reset si1 is saved as true, matching onCreate, which ignores si1 in that case.
        outState.putBoolean("si1", resetRequested ? true : hintsEnabled);
        outState.putBoolean("si2", helpShown);
        outState.putBoolean("si3", advanced);
    }
}
