package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotix.base.ui.ISRecyclerView;
import com.norvotix.base.ui.components.LoopImageView;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import unnamed.CategoryLoader2.ImageLevel;

//Fragment which represents individual strip of images for different levels
public class ItemStripFragment extends Fragment implements RatingListAdapter.SelectionListener, ISRecyclerView.CentralScrollListener {

    /**
     * Set in onCreateView from the inflated view, so it is false until then, and buildItems does
     * not reverse before that.
     */
    public boolean reversed; //whether the layout is right-to-left
    public int parent; //current parent ID
    public int depth; //selection depth
    public int columnCount; //number of columns shown
    public ImageLevel type; //type of images
    public boolean animate; //animation flag from arguments (only on first creation)
    public int loadState; //load state
    public WeakReference<CategoryLoader2> sourceRef; //reference to where to get data from
    public int pageSize; //paging size
    public RatingListAdapter adapter; //adapter
    public ISRecyclerView recyclerView; //recycler view inside fragment
    public StripLayoutManager layoutManager; //layout for recyclerview
    public LoopImageView backgroundView; //background view
    public WeakReference<ItemStripHost> listenerRef; //reference to object listening to events
    /**
     * Integer.MIN_VALUE means nothing is pending (positions around the central item are negative
     * too). pendingStart and pendingEnd mark the column range of a running move and are cleared
     * once scrolling goes idle.
     */
    public int pendingPosition, pendingStart, pendingEnd; //next position and animation start/end
    public int lastCentralItem; //central position at the last scroll event
    public Handler handler;

    public static WeakReference<ItemStripHost> getListenerRef(ItemStripFragment fragment) {
        return fragment.listenerRef;
    }

    public static ImageLevel getType(ItemStripFragment fragment) {
        return fragment.type;
    }

    /**
     * Requires onCreateView to have created the adapter. After this, buildItems falls back to the
     * shared category loader.
     */
    public void reset() {
        sourceRef = null;
        listenerRef = null;

        adapter.setItems(new ArrayList<>());
    }

    //asks for bitmaps to be reloaded
    public void reloadCentral() {
        // Does nothing before onCreateView, or when onCreateView returned no view because data was
        // lost.
        if (recyclerView != null) {
            recyclerView.releaseBitmaps();
        }
    }

    public SnapshotEntry getCentralItem() {
        // Gives null unless the central card is checked, even when a central position exists.
        if (adapter != null && adapter.checked) {
            int pos = recyclerView.getCurrentCentralItem();
            return adapter.getItem(pos);
        }
        return null;
    }

    //builds item list from given source
    public final List<SnapshotEntry> buildItems() {
        // The weak reference may have been cleared, so the loader is fetched again from
        // AppComponents.
        if (sourceRef == null || sourceRef.get() == null) {
            sourceRef = new WeakReference<CategoryLoader2>(AppComponents.getInstance().loaders.categoryLoader);
        }
        // Gives null when no loaded source can be found. Callers pass that result straight to
        // adapter.setItems.
        if (sourceRef != null && sourceRef.get() != null) {
            ArrayList<SnapshotEntry> entries =
                    new ArrayList<SnapshotEntry>(sourceRef.get().loader.getItemsOf(
                            type == ImageLevel.IS_L2 ? 0 : parent, //L2 shouldn't be restricted


                            depth //selection depth
                    ));
            // Right-to-left layouts get the list in mirrored order so positions match what is
            // drawn.
            if (reversed) {
                Collections.reverse(entries);
            }
            return entries;
        }
        return null;
    }

    //returns if central item is selected
    public boolean hasSelection() {
        // Once the view exists the adapter's checked flag wins. Before that the stored selection
        // is used.
        if (adapter != null) {
            return adapter.checked;
        }
        return AppComponents.getInstance().selections.isChecked(type);
    }

    //refresh all items
    public void refreshItems() {
        if (recyclerView != null) {
            // Only IS_L3 rebuilds its list here. Other levels re-center on the current item and
            // redraw the visible holders.
            if (type == ImageLevel.IS_L3) {
                adapter.setItems(buildItems());
            } else {
                recyclerView.setCentralItem(recyclerView.getCurrentCentralItem(), false);

                recyclerView.refreshVisibleHolders();
            }
        }
    }

    //applies pending position to list (if needed)
    public boolean applyPendingPosition() {
        if (recyclerView != null) {
            // Any exception is swallowed and the method reports false, meaning nothing was queued.
            try {
                int entryID = AppComponents.getInstance().selections.getSelectedEntryId(type, parent);
                boolean checked = AppComponents.getInstance().selections.isChecked(type);

                int position = recyclerView.findPositionForWordId(entryID);
                // Integer.MIN_VALUE means no entry is stored for this level and parent.
                if (entryID != Integer.MIN_VALUE) {
                    boolean checkChanged = (adapter.checked != checked);
                    boolean positionChanged =
                            (position != recyclerView.getCurrentCentralItem());

                    if (positionChanged) {
                        // Compare the keys of the two items, so the same entry reached at another
                        // position does not count as a move.
                        SnapshotEntry newItem = adapter.getItem(position);
                        SnapshotEntry oldItem =
                                adapter.getItem(recyclerView.getCurrentCentralItem());
                        if (newItem != null && oldItem != null) {
                            positionChanged = (newItem.key != oldItem.key);
                        }
                    }
                    if (positionChanged || checkChanged) {
                        // The new target and checked state are queued for the next layout. True
                        // tells the caller a change is pending.
                        recyclerView.setPendingPositionWordId(entryID);
                        recyclerView.setCentralItemChecked(checked);
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    //parent fragment to communicate events to (must implement interface)
    public interface ItemStripHost {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listenerRef = new WeakReference<ItemStripHost>((ItemStripHost) getParentFragment());
        } catch (ClassCastException e) {
            //parent does not implement ItemStripHost
        }

        Object host = listenerRef.get();
        // Registers this strip in the host's map under its level, replacing any earlier strip of
        // that level.
        ImageLevel level = ImageLevel.values()[getArguments().getInt("type")]; //get level and register with parent
        CategoryPlayFragment playFragment = (CategoryPlayFragment) host;
        // Created lazily, sized for one strip per level.
        if (playFragment.fragments == null) {
            playFragment.fragments = new HashMap<>(ImageLevel.values().length);
        }
        playFragment.fragments.put(level, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        parent = args.getInt("parent");
        depth = args.getInt("depth");
        type = ImageLevel.values()[args.getInt("type")]; //get level
        // A non-null savedInstanceState means the fragment is being recreated, so no entry
        // animation then.
        animate = args.getBoolean("animate", true) && savedInstanceState == null;
        //animate only at creation

        pageSize = AppComponents.getInstance().preferences.getCurrentLevel(); //paging size

        //access data source
        sourceRef = new WeakReference<CategoryLoader2>(AppComponents.getInstance().loaders.categoryLoader);

        loadState = 0;

        //central items aren't yet known
        pendingPosition = pendingStart = pendingEnd = Integer.MIN_VALUE;

        // Created on the thread running onCreate, so posted callbacks run there. Cleared in
        // onDestroy.
        handler = new Handler();


        //tag of this strip (built but not used)
        final StringBuilder sb = StringUtils.newBuilder("isf-");
        sb.append(type.toString()).append("-");
        sb.append(depth).append("-");
        sb.append(parent);
        sb.toString();

        // 5 columns in landscape, 3 in portrait.
        columnCount = getColumnCount(getActivity()); //adjust column count

    }

    /*
        Creates view
    */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // When data is gone, no view is built and recyclerView and adapter stay null. Null-guarded
        // methods then do nothing.
        if (sourceRef.get() == null || sourceRef.get().loader == null ||
                !sourceRef.get().loader.loaded) {
            //data was lost, no point in restoring views
            return null;
        }

        final View view =
                inflater.inflate(R.layout.fragment_is_rv, container, false);
        // Must be set before buildItems below, which reads it.
        reversed = AppUtils.isRtlView(view);

        //display interior background
        backgroundView = (LoopImageView) view.findViewById(R.id.iv_bk);
        int bgId = 0;
        // Ordinals 0 to 2 get their own background. Any other level keeps bgId 0.
        switch (type.ordinal()) {
            case 0:
                bgId = R.drawable.bg_cat;
                break;
            case 1:
                bgId = R.drawable.bg_scat;
                break;
            case 2:
                bgId = R.drawable.bg_game;
                break;
        }
        backgroundView.setImageResource(bgId);

        recyclerView = (ISRecyclerView) view.findViewById(R.id.rv_is);

        // Caches four rows of views, for example 3 columns gives 12 and landscape 5 columns gives
        // 20.
        int totalViewCount = columnCount * 4;
        recyclerView.setItemViewCacheSize(totalViewCount);

        //performance optimisations
        recyclerView.setHasFixedSize(true);

        recyclerView.setOnScrollListener(this);

        //get current transient info
        int selectedID = AppComponents.getInstance().selections.getSelectedEntryId(type, parent);
        boolean cardSelected = AppComponents.getInstance().selections.isChecked(type);
        // The central card of IS_L1 is always shown as checked.
        if (type == ImageLevel.IS_L1) {
            cardSelected = true;
        }

        // Set before the adapter is attached, so the first layout already centers on the stored
        // selection.
        recyclerView.setPendingPositionWordId(selectedID);
        recyclerView.setCentralItemChecked(cardSelected);

        adapter = new RatingListAdapter(getActivity(), this, type);
        layoutManager = new StripLayoutManager(getActivity(), columnCount);

        adapter.setItems(buildItems());

        adapter.setLevel(pageSize); //pass paging size

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Drops pending CallbackRunnable4 posts so none run after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    //count of columns to display for given current screen orientation
    public static int getColumnCount(Context c) {
        return AppUtils.isLandscape(c) ? 5 : 3;
    }

    //moves to a random position two to five pages of columns away
    public SnapshotEntry pickRandomItem(boolean checked) {
        if (adapter == null || recyclerView == null) {
            return null;
        }
        Random rnd = new Random();
        // nextInt() % 2 is 0, 1 or -1. Only 0 (even values) gives +1, so each sign has about even
        // odds.
        final int sign = ((rnd.nextInt() % 2) == 0 ? +1 : -1);
        final int oldIdx = recyclerView.getCurrentCentralItem();
        // Distance is from 2 to just under 5 column widths. For example 3 columns gives 6 to 14
        // positions.
        final int offset = sign
                * (rnd.nextInt(columnCount * 3) + columnCount * 2);
        final int index = oldIdx + offset;
        setCentralPosition(index, checked, true);
        return adapter.getItem(index);
    }

    //moves current parent to given ID and redraws items as needed
    public void moveTo(int id, RatingListAdapter.CdDirection direction, boolean silent) {

        // Same parent: nothing to redraw and no arguments to update.
        if (parent == id) {
            return;
        }

        parent = id;
        // Stored in the arguments so a recreated fragment reads the new parent in onCreate.
        getArguments().putInt("parent",
                parent);

        // Silent moves only record the parent. Items are left as they are.
        if (silent) {
            return;
        }

        if (adapter == null) {
            return;
        }

        // Ordinal 0 rebuilds its list, 1 moves the center to an entry of the new parent, and 2
        // relabels the existing entries.
        switch (type.ordinal()) {
            case 0:
                adapter.setItems(buildItems());
                break;
            case 1:
                List<SnapshotEntry> items = buildItems();
                int entryID = AppComponents.getInstance().selections.getSelectedEntryId(type, id);
                // selected entry is not under the new parent: take the first one
                SnapshotEntry nextEntry = AppUtils.findByEntryId(items,
                        entryID);
                // Expects at least one entry under the new parent, because get(0) is taken.
                if (nextEntry == null || nextEntry.parentId != id) {
                    nextEntry = (SnapshotEntry) AppUtils.filterByCategory(items, id).get(0);
                    entryID = nextEntry.key;
                }

                // CD_UNCHANGED keeps the old central entry if it is still listed, else the chosen
                // entry, and jumps without animation.
                if (direction == RatingListAdapter.CdDirection.CD_UNCHANGED) {
                    SnapshotEntry oldSelectedEntry = adapter.getItem(recyclerView.getCurrentCentralItem());
                    int index = recyclerView.findPositionForWordId(oldSelectedEntry.key);
                    if (index == Integer.MIN_VALUE) {
                        index = recyclerView.findPositionForWordId(entryID);
                        if (index == Integer.MIN_VALUE) {
                            return;
                        }
                    }
                    // The adapter counts selection with positionOffset added to the list index.
                    final int newIdx = index + adapter.positionOffset;
                    if (adapter.checked) {
                        adapter.selectedPosition = newIdx;
                        adapter.selectedHolder = null;
                    }
                    recyclerView.setCentralItem(index, false);
                } else

                {
                    final boolean reverse = (direction == RatingListAdapter.CdDirection.CD_FROM_END);
                    final int oldIdx = recyclerView.getCurrentCentralItem();
                    int index = recyclerView.findPositionForWordId(entryID);

                    final boolean animate = (index != oldIdx);
                    final ISRecyclerView recycler = recyclerView;
                    final LoopImageView backView = backgroundView;
                    final int cc = columnCount;
                    if (animate) {
                        if (reverse) {
                            // Marks the column range being crossed. For example index 10 with 3
                            // columns from the end gives 7 to 10.
                            pendingStart = index - cc;
                            pendingEnd = index;
                        } else {
                            pendingStart = index;
                            pendingEnd = index + cc;
                        }
                        // Jump one column width away from the target first, so the posted runnable
                        // can scroll the last step into place.
                        final int start = index + (reverse ? -columnCount : columnCount);
                        recycler.setCentralItem(start, false);
                        // Posted so the scroll starts after the jump above has been laid out.
                        new Handler().post(new CentralScrollRunnable(this, backView, cc, recycler, index));
                    }
                }
                break;
            case 2:
                //move all items to the new parent
                int p = parent;
                // Entries are changed in place rather than rebuilt, so all levels sharing these
                // objects see the new parent.
                for (SnapshotEntry entry : adapter.items) {
                    entry.parentId = p;
                }
                recyclerView.refreshVisibleHolders();
                break;
        }
    }

    //select current entry (optionally passing entry in which case index not needed) and animating list (as needed)
    public void selectItem(int index, SnapshotEntry entry, final boolean play, RatingListAdapter.CdDirection direction) {
        // Integer.MIN_VALUE as index means the position is looked up from the entry's key.
        if (index == Integer.MIN_VALUE && entry != null) {
            index = recyclerView.findPositionForWordId(entry.key);
            if (index == Integer.MIN_VALUE) {
                return; //no item to select
            }
        }
        // A null entry makes this a no-op even when a valid index was given.
        if (entry == null) {
            return;
        }
        // Only a real move recenters and stores the entry. The checked state is stored in every
        // case.
        if (direction != RatingListAdapter.CdDirection.CD_UNCHANGED) {
            recyclerView.setCentralItem(index, true);
            AppComponents.getInstance().selections.setSelectedEntryId(type, parent, entry.key);

        }
        AppComponents.getInstance().selections.setChecked(type, play);

        //used to differentiate between loaded/refreshed items
        final boolean loading = (index == pendingPosition);
        pendingPosition = Integer.MIN_VALUE;

        handler.post(new CallbackRunnable4(this, entry, play, direction, loading));
    }

    //set central position to given index
    public final void setCentralPosition(int index, boolean checked, boolean animate) {
        // Saves the selection before scrolling, so the selection reads the new entry even while
        // the scroll runs. The item at index must exist.
        AppComponents.getInstance().selections.setSelectedEntryId(type, parent, adapter.getItem(index).key);
        AppComponents.getInstance().selections.setChecked(type, checked);
        pendingPosition = index;

        recyclerView.setCentralItem(index, animate);

        adapter.checked = checked;
        // IS_L1 always stays checked, whatever was passed.
        if (adapter.itemType == ImageLevel.IS_L1) {
            adapter.checked = true;
        }
    }

    //when scrolling becomes idle, snap background and clear animation range
    public void onCentralScrollStateChanged(RecyclerView view, int newState) {
        // 0 is RecyclerView's idle scroll state.
        if (newState == 0) {
            LoopImageView backView = backgroundView;
            if (backView != null) {
                backView.snapToGrid(columnCount, false);
            }
            pendingStart = Integer.MIN_VALUE;
            pendingEnd = Integer.MIN_VALUE;
        }
    }
}
