/*
 * Runnable that marks the fragment's help as hidden, drops every pending callback and message on
 * its handler (a null token matches all), and then reapplies the help state.
 */
package unnamed;

public class DismissRunnable implements Runnable {
    public final WordGameFragment fragment;

    public DismissRunnable(WordGameFragment wordGameFragment) {
        this.fragment = wordGameFragment;
    }

    @Override
    public void run() {
        this.fragment.helpShown = false;
        this.fragment.handler.removeCallbacksAndMessages(null);
        this.fragment.applyHelp();
    }
}
