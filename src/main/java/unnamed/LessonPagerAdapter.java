/*
 * Builds the pager for one lesson of the write-word game. It reports the write-word game type,
 * turns paging off on the pager and fixes the page count at four. Each page is a new
 * WordGameFragment, and its quiz item is a WriteWordAdapter built from the inherited category and
 * loader plus the page position.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.norvotix.base.ui.components.UserViewPager;

public final class LessonPagerAdapter extends DataListeners<WriteWordAdapter> {

    public LessonPagerAdapter(int lessonNo, DataLoader fragmentRef) {
        super(lessonNo, fragmentRef);
    }

    @Override
    public GameData.GameType getGameType() {
        return WriteWordAdapter.WriteWordGame.GAME_TYPE;
    }

    @Override
    public void configurePager(UserViewPager pager) {
        pager.setPagingEnabled(false);
    }


    @Override
    public int getCount() {
        return 4;
    }


    @Override
    public BaseGameFragment<WriteWordAdapter> createFragment(int index, Bundle args) {
        // Neither the index nor the args are used, so every page gets an identical new fragment.
        return new WordGameFragment();
    }

    @Override
    public WriteWordAdapter createQuizItem(Context context, int position) {
        return new WriteWordAdapter(this, context, category, loader, position);
    }

    @Override
    public void setScreenSize(int current, int length) {
        // Both sizes take the smaller value; for example, current 6 with length 4 gives 4.
        width = height = Math.min(current, length);
    }

}
