package unnamed;

/**
 * Runs once the letter buttons are shown: help, locked while the letters changed, works again.
 */
public class LettersShownTask implements Runnable {
    public final GameFragment2 fragment;

    public LettersShownTask(GameFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        GameFragment2.enableHelpButton(fragment);
    }
}
