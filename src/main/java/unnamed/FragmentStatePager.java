/*
 * Pages game fragments for a ViewPager, keeping its own state-pager bookkeeping so pages can come
 * from, and go back into, the shared FragmentCache keyed by game type and position.
 * instantiateItem and destroyItem queue adds and removes on one lazily opened transaction.
 * finishUpdate then commits that transaction at once and clears it, which relies on the ViewPager
 * calling finishUpdate after each batch. destroyItem saves the state of added fragments, and
 * instantiateItem reapplies it. saveState and restoreState persist the saved states under "states"
 * and the live pages under "f" plus their position.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentStatePager extends FragmentStatePagerAdapter {

    // FragmentStatePagerAdapter keeps these private, so the pager keeps its own: a the manager, b
    // the open transaction, c the saved page states and d the pages by position.
    public final FragmentManager a;
    public FragmentTransaction b;
    public final ArrayList<Fragment.SavedState> c = new ArrayList<>();
    public final ArrayList<Fragment> d = new ArrayList<>();

    public final DataListeners<?> pagerSource;

    public final FragmentCache fragmentCache;

    public final GameData.GameType gameType;

    /**
     * The count reported to the pager is refreshed only in notifyDataSetChanged, so changes in
     * pagerSource stay invisible until then.
     */
    public int pageCount;

    public FragmentStatePager(FragmentManager fm, DataListeners<?> pagerSource) {
        super(fm);
        this.a = fm;
        this.pagerSource = pagerSource;
        pageCount = this.pagerSource.getCount();
        this.fragmentCache = AppComponents.getInstance().fragmentCache;
        gameType = pagerSource.getGameType();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment;
        // A fragment already held at this position is reused as is; otherwise one is taken from
        // the cache or created, then queued on the pending transaction.
        if (d.size() <= position || (fragment = d.get(position)) == null) {
            if (b == null) {
                b = this.a.beginTransaction();
            }
            // A fragment cached for this game type and position is preferred, so a page built
            // earlier is reused instead of built again.
            fragment = fragmentCache.get(gameType, position);
            if (fragment == null) {
                BaseGameFragment<?> nextFragment = pagerSource.createFragment(position);
                fragment = nextFragment;
                // The new fragment is cached before its refresh, so later instantiations of the
                // same position find it.
                this.fragmentCache.put(gameType, position, nextFragment);
                nextFragment.refresh();
            }
            if (c.size() > position) {
                Fragment.SavedState savedState = c.get(position);
                if (savedState != null) {
                    // Saved state applies only to a fragment that is not yet active. A cached
                    // fragment that is still active throws IllegalStateException.
                    fragment.setInitialSavedState(savedState);
                }
            }
            // Pads with nulls so set(position) is in range; for example, size 2 and position 4
            // adds three nulls.
            while (d.size() <= position) {
                this.d.add(null);
            }
            // Pages start hidden; the inherited setPrimaryItem turns these flags on for the
            // current page.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            d.set(position, fragment);
            b.add(container.getId(), fragment);
        }
        // This is also reached when the page was already in d, so the cache entry is rewritten to
        // that fragment. The cast requires every page, restored ones included, to be a
        // BaseGameFragment.
        final BaseGameFragment result = (BaseGameFragment) fragment;
        // repair cache
        fragmentCache.put(gameType, position, result);
        return result;
    }

    /**
     * Creates a fresh fragment without consulting the cache; instantiateItem here does not call
     * it.
     */
    @Override
    public Fragment getItem(int position) {
        return pagerSource.createFragment(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (b == null) {
            b = a.beginTransaction();
        }
        while (c.size() <= position) {
            c.add(null);
        }
        // Only an added fragment has state to save; any other records null, so no stale state is
        // reapplied later.
        c.set(position, fragment.isAdded() ? a.saveFragmentInstanceState(fragment) : null);
        if (d.size() > position) {
            d.set(position, null);
        }
        // The remove is only queued; finishUpdate commits it.
        b.remove(fragment);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Commits synchronously and drops the transaction so the next batch opens a new one.
        // Because state loss is allowed, a commit after the activity has saved its state does not
        // throw.
        if (b != null) {
            b.commitNowAllowingStateLoss();
            b = null;
        }
        super.finishUpdate(container);
    }

    @Override
    public void notifyDataSetChanged() {
        int pos = 0;
        // Cached pages are refreshed only when the cache holds this pager's game type; otherwise
        // pos < 0 is false at once and nothing is refreshed.
        while (fragmentCache.gameType != gameType ? pos < 0 : pos < fragmentCache.fragments.size()) {
            BaseGameFragment oldFrag = fragmentCache.get(gameType, pos);
            if (oldFrag != null) {
                oldFrag.refresh();
            }
            pos++;
        }
        // The new count is read before super notifies the pager, which then calls getCount.
        pageCount = pagerSource.getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are replaced with the restored state, not merged with it.
            this.c.clear();
            d.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    this.c.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterator<String> iterator = bundle.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Keys written by saveState are "f" plus the position, so "f3" restores into d at
                // index 3; the "states" key does not match this prefix.
                if (key.startsWith("f")) {
                    final int index = Integer.parseInt(key.substring(1));
                    final Fragment f = a.getFragment(bundle, key);
                    if (f != null) {
                        while (d.size() <= index) {
                            d.add(null);
                        }
                        // Restored fragments start with their menu hidden, like new ones; their
                        // user-visible hint is left as restored.
                        f.setMenuVisibility(false);
                        d.set(index, f);

                    } else {
                        StringUtils.warn("Bad fragment at key ", key);
                    }
                }
            }
        }
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // The bundle is created lazily, so with no saved states and no added pages, saveState
        // returns null.
        if (c.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[c.size()];
            c.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < d.size(); i++) {
            Fragment f = d.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // Only pages that are still added are written, and this key format must match the
                // prefix parsing in restoreState.
                String key = StringUtils.concat("f", i);
                a.putFragment(state, key, f);
            }
        }
        return state;
    }

}
