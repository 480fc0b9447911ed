/*
 * Configures a pager for the PuzzleAnswerAdapter game type with a fixed count of four. Paging is
 * disabled on the pager, and each page gets a new GameFragment2. Each quiz item is a
 * PuzzleAnswerAdapter built from this adapter, the context, the inherited category and loader, and
 * the index.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.norvotix.base.ui.components.UserViewPager;

public final class UserPagerAdapter extends DataListeners<PuzzleAnswerAdapter> {
    public UserPagerAdapter(int id, DataLoader loader) {
        super(id, loader);
    }

    @Override
    public GameData.GameType getGameType() {
        return PuzzleAnswerAdapter.PuzzleState.GAME_TYPE;
    }

    public final void configurePager(UserViewPager viewPager) {
        viewPager.setPagingEnabled(false);
    }

    /**
     * Ignores the index and arguments, so every call returns a new fragment.
     */
    public final BaseGameFragment<PuzzleAnswerAdapter> createFragment(int i, Bundle args) {
        return new GameFragment2();
    }

    public final PuzzleAnswerAdapter createQuizItem(Context context, int i) {
        return new PuzzleAnswerAdapter(this, context, this.category, this.loader, i);
    }

    public final int getCount() {
        return 4;
    }

    /**
     * Width and height both take the smaller bound, so the images are square; (3, 5) gives 3x3.
     */
    public final void setScreenSize(int first, int second) {
        this.width = this.height = Math.min(first, second);
    }
}
