package unnamed;

/**
 * Runs once the letter buttons are hidden after a part of the answer was written: the buttons
 * come back with the letters of the next part.
 */
public class LettersHiddenTask implements Runnable {
    public final GameFragment2 fragment;

    public LettersHiddenTask(GameFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (((PuzzleAnswerAdapter) GameFragment2.getController(fragment)).peekNextLetter(fragment) != null) {
            GameFragment2.showLetterRow(fragment);
        }
    }
}
