package unnamed;

/**
 * Runs once the listen-and-choose page's view is attached: the page that is the lesson's current
 * one tells the quiz item so, which plays its word the first time.
 */
public class ViewReadyRunnable implements Runnable {
    public final GameLetterFragment fragment;

    public ViewReadyRunnable(GameLetterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DataListeners<PictureGame> lesson = fragment.dataListeners;
        if (lesson != null && fragment.getView() != null && lesson.position == fragment.position) {
            lesson.setPosition(fragment.position);
        }
    }
}
