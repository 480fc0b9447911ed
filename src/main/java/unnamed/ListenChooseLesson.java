package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.norvotix.base.ui.components.UserViewPager;

/**
 * The listen-and-choose lesson: a page (GameLetterFragment) for each word of the sub-category,
 * which plays the word and asks for its picture among four cards.
 */
public final class ListenChooseLesson extends DataListeners<PictureGame> {

    public ListenChooseLesson(int category, DataLoader loader) {
        super(category, loader);
    }

    @Override
    public GameData.GameType getGameType() {
        return GameData.GameType.GAMETYPE_LISTEN_CHOOSE;
    }

    /** A page moves on once its word is found, not by swipe. */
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
    public BaseGameFragment<PictureGame> createFragment(int position, Bundle args) {
        return new GameLetterFragment();
    }

    @Override
    public PictureGame createQuizItem(Context context, int seed) {
        return new PictureGame(this, context, category, loader, seed);
    }

    /** Four cards share the screen: each image takes half the smaller side. */
    @Override
    public void setScreenSize(int width, int height) {
        this.width = this.height = Math.min(width, height) / 2;
    }
}
