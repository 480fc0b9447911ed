package unnamed;

public class DismissRunnable implements Runnable {
    public final WordGameFragment fragment;

    public DismissRunnable(WordGameFragment wordGameFragment) {
        this.fragment = wordGameFragment;
    }

    @Override
    public void run() {
        WordGameFragment.setShowing(this.fragment, false);
        WordGameFragment.getHandler(this.fragment).removeCallbacksAndMessages(null);
        WordGameFragment.onDismissed(this.fragment);
    }
}
