package unnamed;

/** Shows a VocabFragment's navigation arrows once its page has stayed for a while. */
public class PageIdleTask implements Runnable {
    public final VocabFragment fragment;

    public PageIdleTask(VocabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getView() != null) {
            fragment.updateNavigation(true);
        }
    }
}
