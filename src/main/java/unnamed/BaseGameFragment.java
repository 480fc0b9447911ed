package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A page of a game. The lesson that creates the page hands it the lesson and its quiz item (the
 * controller); a page that the system restores without its lesson has neither. Its position comes
 * from the arguments the lesson set ("frPos"), or from the saved state. The lesson calls the hooks
 * below as the pager moves.
 */
public abstract class BaseGameFragment<T extends QuizItem> extends Fragment {
    /** The auto-play delay of a page that sets none, in ms. */
    public static final int AUTO_PLAY_DELAY = 3250;

    public DataListeners<T> dataListeners;
    public T controller;
    public int position = -1;
    /** The user's own language code. */
    public String language;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        if (state != null) {
            position = state.getInt("frPos", position);
        }
        language = AppComponents.getInstance().preferences.getNativeLanguage();
    }

    /** Called for a new page and when a new round reuses the page. */
    public void refresh() {
        resetPage();
    }

    /** Clears the page's round state; a new round follows. */
    public void resetPage() {
    }

    public void onPageShown() {
    }

    public void onPageHidden() {
    }

    /** One auto-play step (DataListeners.Controller). */
    public void onAutoPlay() {
    }

    public int getAutoPlayDelay() {
        return AUTO_PLAY_DELAY;
    }

    /** slide: 0 when the page is in the middle, -1 and 1 one page off to either side. */
    public void onSlide(View view, float slide) {
    }

    /** Reports the progress and turns to the page, or ends the game after the last page. */
    public void goToPage(int page, int max) {
        if (dataListeners == null) {
            return;
        }
        dataListeners.updateProgress(page, max);
        if (page >= dataListeners.getCount()) {
            dataListeners.finishGame();
        } else if (dataListeners.getPager() != null) {
            dataListeners.getPager().setCurrentItem(page, true);
        }
    }

    public void updateProgress(int progress, int max) {
        if (dataListeners != null) {
            dataListeners.updateProgress(progress, max);
        }
    }

    /** Opacity of controls while the page slides: full in the middle, none one page off. */
    public static float getSlideAlpha(float slide) {
        return Math.max(0f, 1f - Math.abs(slide));
    }
}
