package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.norvotix.base.ui.components.UserViewPager;

/**
 * The choose-word lesson: a page (GameChoiceFragment) for each word of the sub-category, which
 * shows its picture and asks for its name between two buttons.
 */
public final class ChooseWordLesson extends DataListeners<GameController> {

    public ChooseWordLesson(int category, DataLoader loader) {
        super(category, loader);
    }

    @Override
    public GameData.GameType getGameType() {
        return GameData.GameType.GAMETYPE_CHOOSE_WORD;
    }

    /** A page moves on once its word is chosen, not by swipe. */
    @Override
    public void configurePager(UserViewPager pager) {
        pager.setPagingEnabled(false);
    }

    /** A page for each loaded word. */
    @Override
    public int getCount() {
        return quizItem == null ? 0 : quizItem.getPendingCount();
    }

    @Override
    public BaseGameFragment<GameController> createFragment(int position, Bundle args) {
        return new GameChoiceFragment();
    }

    @Override
    public GameController createQuizItem(Context context, int seed) {
        return new GameController(this, context, category, loader, seed);
    }

    /** One picture a page, as wide as the smaller side. */
    @Override
    public void setScreenSize(int width, int height) {
        this.width = this.height = Math.min(width, height);
    }
}
