package unnamed;

import java.lang.ref.WeakReference;

/**
 * Posted by CategoryPlayFragment.onResume for the first plays: shows the animated thumb that
 * points new users at the play button, if the fragment is still resumed.
 */
public class DelayedShowRunnable implements Runnable {

    public final WeakReference<CategoryPlayFragment> target;

    public DelayedShowRunnable(CategoryPlayFragment fragment) {
        target = new WeakReference<>(fragment);
    }

    @Override
    public void run() {
        CategoryPlayFragment fragment = target.get();
        if (fragment != null && fragment.resumed && fragment.thumbView != null) {
            CategoryPlayFragment.startThumbAnimation(fragment);
        }
    }
}
