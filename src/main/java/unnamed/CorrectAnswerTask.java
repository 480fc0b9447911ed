package unnamed;

/**
 * Posted by WordGameFragment after a right letter: once the word is complete, it is recorded and
 * the page moves on after the word's sound.
 */
public class CorrectAnswerTask implements Runnable {
    public final WordGameFragment fragment;

    public CorrectAnswerTask(WordGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.applyHelp();
    }
}
