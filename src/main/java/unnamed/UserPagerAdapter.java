package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.norvotix.base.ui.components.UserViewPager;

public final class UserPagerAdapter extends DataListeners {
    public UserPagerAdapter(int id, DataLoader loader) {
        super(id, loader);
    }

    public final void configurePager(UserViewPager viewPager) {
        viewPager.setPagingEnabled(false);
    }

    /**
     * Every call returns a new GameFragment2; position and arguments are ignored.
     */
    public final BaseGameFragment<PuzzleAnswerAdapter> createLoader(int i, Bundle args) {
        return new GameFragment2();
    }

    public final QuizItem createQuizItem(Context context, int i) {
        return new PuzzleAnswerAdapter(this, context, this.id, this.loader, i);
    }

    /**
     * Always four pages.
     */
    public final int getCount() {
        return 4;
    }

    /**
     * Rows and columns both take the smaller bound, so the grid is square; (3, 5) gives 3x3.
     */
    public final void setBounds(int first, int second) {
        this.rows = this.columns = Math.min(first, second);
    }
}
