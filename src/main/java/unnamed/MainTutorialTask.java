/*
 * Runnable for the main activity that, when the toolbar is visible, tags the search view and the
 * toolbar's second child as tutorial targets and queues the matching main-screen tutorials.
 * Afterwards, if any main-screen tutorial is pending, it disables the activity's content.
 */
package unnamed;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.norvotix.base.MainActivity;
import com.norvotix.finnish.R;

public class MainTutorialTask implements Runnable {
    public final MainActivity activity;

    public MainTutorialTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Registers the toolbar's search and settings views as tutorial targets.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.main_toolbar);
        if (toolbar != null && toolbar.getVisibility() == View.VISIBLE) {
            View searchView = this.activity.findViewById(R.id.menu_search);
            if (searchView == null) {
                // If the activity-wide lookup finds nothing, the search is repeated inside the
                // toolbar alone.
                searchView = toolbar.findViewById(R.id.menu_search);
            }
            if (searchView != null) {
                searchView.setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_SEARCH);
                AppComponents.getInstance().tutorialManager.queueTutorial(this.activity, TutorialManager.TutorialScreen.AT_MAIN, TutorialManager.ViewTag.VT_SEARCH);
            }
            // Index 1 is the toolbar's second child; getChildAt returns null when the toolbar has
            // fewer children, so that case is skipped.
            View settingsView = toolbar.getChildAt(1);
            if (settingsView != null && toolbar.getVisibility() == View.VISIBLE) {
                settingsView.setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_SETTINGS);
                AppComponents.getInstance().tutorialManager.queueTutorial(this.activity, TutorialManager.TutorialScreen.AT_MAIN, TutorialManager.ViewTag.VT_SETTINGS);
            }
        }
        // This check runs even without a visible toolbar, so tutorials queued elsewhere for this
        // screen still block the content.
        if (AppComponents.getInstance().tutorialManager.hasPending(TutorialManager.TutorialScreen.AT_MAIN)) {
            AppUtils.setContentEnabled(this.activity, false);
        }
    }
}
