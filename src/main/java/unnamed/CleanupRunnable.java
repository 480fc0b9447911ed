package unnamed;

/**
 * Posted by GameFragment2.showHintIfAvailable once the answer is written, after the word's sound
 * length: the page moves on.
 */
public class CleanupRunnable implements Runnable {
    public final GameFragment2 fragment;

    public CleanupRunnable(GameFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        GameFragment2.finishSetup(fragment);
    }
}
