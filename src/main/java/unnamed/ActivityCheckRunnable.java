package unnamed;

/**
 * Posted by GameFragment2.onResume when the page's answer has no letter left: once the page is
 * still in its activity, the finished answer is handled again, since onPause dropped the task
 * that would have moved on.
 */
public class ActivityCheckRunnable implements Runnable {
    public final GameFragment2 fragment;

    public ActivityCheckRunnable(GameFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }
        GameFragment2.setHintScheduled(fragment, false);
        GameFragment2.tryShowHint(fragment);
    }
}
