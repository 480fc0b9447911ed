package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * The pages of the vocabulary game's own pager: one WordFragment per word, in the lesson's word
 * order, with a native ad page inserted among them and the own ad page at the end when the
 * screen asked for them.
 */
public class VocabPagerAdapter extends FragmentStatePagerAdapter {

    public final VocabularyPager controller;
    public final WeakReference<VocabFragment> fragmentRef;
    public int pageCount;
    /** The created pages by pager position. */
    public final SparseArray<PositionFragment> pageMap = new SparseArray<>();
    /** The pager position of the native ad page, -1 for none. */
    public int nativeAdPosition = -1;
    public int ownAdPosition = -1;
    public boolean ownAdInserted;

    public VocabPagerAdapter(FragmentManager fm, VocabularyPager controller, VocabFragment fragment,
                             boolean nativeAd, boolean ownAd) {
        super(fm);
        this.controller = controller;
        this.fragmentRef = new WeakReference<>(fragment);
        int words = controller.dataSource.itemCount;
        pageCount = words;
        // the native ad sits in the middle of the words, after at least one word
        if (nativeAd && words > 1) {
            nativeAdPosition = Math.max(1, words / 2);
            pageCount++;
        }
        if (ownAd) {
            ownAdPosition = pageCount;
            ownAdInserted = true;
            pageCount++;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    public boolean isNativeAdPage(int position) {
        return nativeAdPosition >= 0 && position == nativeAdPosition;
    }

    public boolean isOwnAdPage(int position) {
        return ownAdInserted && position == ownAdPosition;
    }

    /** The word index of a pager position: the pages after the native ad sit one later. */
    public int getRealPosition(int position) {
        return nativeAdPosition >= 0 && position > nativeAdPosition ? position - 1 : position;
    }

    /** The page at the pager position, or null while it is not created. */
    public PositionFragment getFragment(int position) {
        return pageMap.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        PositionFragment page;
        if (isNativeAdPage(position)) {
            page = new NativeAdFragment();
        } else if (isOwnAdPage(position)) {
            page = new OurAdFragment();
        } else {
            page = WordFragment.newInstance(getRealPosition(position));
        }
        page.position = position;
        page.callbacks = new WeakReference<PositionFragment.Callbacks>(fragmentRef.get());
        return page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        pageMap.put(position, (PositionFragment) page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pageMap.remove(position);
        super.destroyItem(container, position, object);
    }

    /** A removed own ad page goes; every other page keeps its place. */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof OurAdFragment && !ownAdInserted) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }
}
