package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.norvotix.base.ui.components.UserViewPager;

public final class LessonPagerAdapter extends DataListeners {

    public LessonPagerAdapter(int lessonNo, DataLoader fragmentRef) {
        super(lessonNo, fragmentRef);
    }

    @Override
    public void disablePaging(UserViewPager pager) {
        pager.setPagingEnabled(false);
    }


    @Override
    public int getCount() {
        // Always four pages.
        return 4;
    }


    @Override
    public BaseGameFragment<WriteWordAdapter> createLoader(int index, Bundle args) {
        // Index and args are ignored, and every call returns a new fragment.
        return new WordGameFragment();
    }

    @Override
    public BaseGameAdapter createItem(Context context, int position) {
        return new WriteWordAdapter(this, context, lessonNo, dataLoader, position);
    }

    @Override
    public void setLimit(int current, int length) {
        // Both limits take the smaller value; for example, current 6 with length 4 gives 4.
        maxLimit = currentLimit = Math.min(current, length);
    }

}
