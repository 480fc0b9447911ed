package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.norvotix.base.ui.components.UserViewPager;

/**
 * The find-image lesson: a page (GameFragment) for each word of the sub-category, which asks for
 * the word among four cards.
 */
public class FindImageLesson extends DataListeners<GameController> {

    public FindImageLesson(int category, DataLoader loader) {
        super(category, loader);
    }

    @Override
    public GameData.GameType getGameType() {
        return GameData.GameType.GAMETYPE_FIND_IMAGE;
    }

    /** A page moves on once its word is found or chosen, not by swipe. */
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
        return new GameFragment();
    }

    @Override
    public GameController createQuizItem(Context context, int seed) {
        return new GameController(this, context, category, loader, seed);
    }

    /** Four cards share the screen: each image takes half the smaller side. */
    @Override
    public void setScreenSize(int width, int height) {
        this.width = this.height = Math.min(width, height) / 2;
    }
}
