package unnamed;

/**
 * Posted by WordGameFragment.applyHelp after the word's sound length: the page moves on.
 */
public class HelpShownTask implements Runnable {
    public final WordGameFragment fragment;

    public HelpShownTask(WordGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.advanceWord();
    }
}
