package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotix.base.ui.components.ISImageView;
import com.norvotix.base.ui.search.SearchCatRecyclerView;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The category list of the search screen: each top category followed by its subcategories. A tap
 * on a top category folds its subcategories in or out, a tap on a subcategory takes the word list
 * to its words. The list follows the word list through getWordPosition, and updateWords keeps only
 * the subcategories that the filtered word list still shows.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ItemViewHolder> {

    public interface SearchCatListener {
        void onCategoryWordSelected(SnapshotEntry item, boolean selected);

        void loadImage(ISImageView iv, int id);
    }

    public final Context context;
    public final WeakReference<SearchCatListener> listener;
    /** True on a fresh start: every top category starts unfolded. A restored list takes its folds from restoreState. */
    public final boolean expandAll;
    public List<SnapshotEntry> categories;
    public List<SnapshotEntry> subcategories;
    /** The subcategories the word list shows, or null for all of them. */
    public List<SnapshotEntry> visibleWords;
    /** The entry of each row and its key. */
    public final List<SnapshotEntry> rows;
    public final List<Integer> categoryIds;
    /** The keys of the unfolded top categories. */
    public final List<Integer> expandedIds;
    /** Per top category: the row of its header, or -1 while it has nothing to show. */
    public List<Integer> positionList;
    /** Per top category: the subcategory rows below its header, 0 while folded. */
    public List<Integer> itemsShowCountList;
    /** The row of the subcategory the word list is at, or -1; it is highlighted. */
    public int currentPosition;
    /** Pixels from the list's top to the current row, kept for a restore. */
    public int additionalOffset;
    /** The row that was tapped last, or -1. */
    public int selectedPosition;
    /** The row the scroll tasks bring into view. */
    public int scrollPosition;
    public SearchCatRecyclerView listView;

    public RecyclerAdapter(Context context, SearchCatListener listener, boolean expandAll) {
        this.context = context;
        this.listener = new WeakReference<>(listener);
        this.expandAll = expandAll;
        rows = new ArrayList<>();
        categoryIds = new ArrayList<>();
        expandedIds = new ArrayList<>();
        positionList = new ArrayList<>();
        itemsShowCountList = new ArrayList<>();
        currentPosition = -1;
        selectedPosition = -1;
        scrollPosition = -1;
    }

    /**
     * Only the subcategories below the review threshold are listed, as only those have words in the
     * word list. With scrollToTop the list goes back to its first row.
     */
    public void setItems(List<SnapshotEntry> categories, List<SnapshotEntry> subcategories, boolean scrollToTop) {
        this.categories = categories;
        this.subcategories = new ArrayList<>();
        for (SnapshotEntry entry : subcategories) {
            if (!AppUtils.isAboveThreshold(entry.key)) {
                this.subcategories.add(entry);
            }
        }

        expandedIds.clear();
        if (expandAll) {
            for (SnapshotEntry category : categories) {
                expandedIds.add(category.key);
            }
        }

        buildRows();
        notifyDataSetChanged();

        if (scrollToTop && listView != null) {
            scrollPosition = 0;
            listView.post(new ScrollToPositionTask(this));
        }
    }

    /** Keeps the subcategories among the given word list headers. */
    public void updateWords(List<SnapshotEntry> visibleItems) {
        visibleWords = visibleItems;
        buildRows();
        notifyDataSetChanged();
    }

    /**
     * The row of the subcategory that the word or header belongs to; the header row of its top
     * category while that is folded; -1 when neither is shown.
     */
    public int getWordPosition(SnapshotEntry word) {
        if (word == null) {
            return -1;
        }

        int key = word.pending ? word.parentId : word.key;
        int row = indexOfRow(key, false);
        if (row >= 0) {
            return row;
        }

        for (SnapshotEntry sub : subcategories) {
            if (sub.key == key) {
                return indexOfRow(sub.parentId, true);
            }
        }
        return -1;
    }

    /** Moves the highlight to the row the word list has come to. */
    public void setCurrentPosition(int position) {
        int previous = currentPosition;
        currentPosition = position;
        if (previous >= 0 && previous < rows.size()) {
            notifyItemChanged(previous);
        }
        if (position >= 0 && position < rows.size()) {
            notifyItemChanged(position);

            View view = listView == null ? null : listView.layoutManager.findViewByPosition(position);
            additionalOffset = view == null ? 0 : view.getTop();
        }
    }

    /**
     * Takes the folds from the saved rows (scais2, scais3) and brings the saved current row back to
     * its place; a ScrollToPositionTask that setItems posted then scrolls to that row.
     */
    public void restoreState(Bundle bundle) {
        currentPosition = bundle.getInt("scais1", -1);
        scrollPosition = currentPosition;
        additionalOffset = bundle.getInt("scais4", 0);
        ArrayList<Integer> positions = bundle.getIntegerArrayList("scais2");
        ArrayList<Integer> counts = bundle.getIntegerArrayList("scais3");

        if (categories == null || positions == null || counts == null) {
            return;
        }

        expandedIds.clear();
        for (int i = 0; i < categories.size() && i < counts.size(); i++) {
            if (counts.get(i) > 0) {
                expandedIds.add(categories.get(i).key);
            }
        }

        buildRows();
        notifyDataSetChanged();

        if (listView != null && currentPosition >= 0 && currentPosition < rows.size()) {
            listView.layoutManager.scrollToPositionWithOffset(currentPosition, additionalOffset);
        }
    }

    public final int indexOfRow(int key, boolean topCategory) {
        for (int i = 0; i < rows.size(); i++) {
            if (categoryIds.get(i) == key && isTopCategory(i) == topCategory) {
                return i;
            }
        }
        return -1;
    }

    public final boolean isTopCategory(int row) {
        return positionList.contains(row);
    }

    public final void buildRows() {
        rows.clear();
        categoryIds.clear();
        positionList = new ArrayList<>();
        itemsShowCountList = new ArrayList<>();

        if (categories == null) {
            return;
        }

        for (SnapshotEntry category : categories) {
            List<SnapshotEntry> shown = new ArrayList<>();
            for (SnapshotEntry sub : subcategories) {
                if (sub.parentId == category.key && (visibleWords == null || visibleWords.contains(sub))) {
                    shown.add(sub);
                }
            }

            if (shown.isEmpty()) {
                positionList.add(-1);
                itemsShowCountList.add(0);
                continue;
            }

            positionList.add(rows.size());
            rows.add(category);
            categoryIds.add(category.key);

            if (expandedIds.contains(category.key)) {
                for (SnapshotEntry sub : shown) {
                    rows.add(sub);
                    categoryIds.add(sub.key);
                }
                itemsShowCountList.add(shown.size());
            } else {
                itemsShowCountList.add(0);
            }
        }
    }

    /**
     * Folds the top category at the row in or out. Unfolding stops the list's scrolling until the
     * new rows have come in, then brings the header into view.
     */
    public final void toggleCategory(int row) {
        SnapshotEntry category = rows.get(row);
        int group = categories.indexOf(category);
        int currentKey = currentPosition >= 0 && currentPosition < rows.size() ? categoryIds.get(currentPosition) : -1;

        if (expandedIds.contains(category.key)) {
            int count = itemsShowCountList.get(group);
            expandedIds.remove(Integer.valueOf(category.key));
            buildRows();
            new RangeRemovedNotifier(this, count, row + 1).run();
        } else {
            expandedIds.add(category.key);
            buildRows();
            notifyItemRangeInserted(row + 1, itemsShowCountList.get(group));

            if (listView != null) {
                listView.setCanScroll(false);
                scrollPosition = row;
                listView.postDelayed(new ScrollToPositionTask2(this, row), 700);
            }
        }

        currentPosition = currentKey < 0 ? -1 : indexOfRow(currentKey, false);
        selectedPosition = row;
        notifyItemChanged(row);
    }

    public final void onRowClick(int row) {
        if (row < 0 || row >= rows.size()) {
            return;
        }

        if (isTopCategory(row)) {
            toggleCategory(row);
            return;
        }

        selectedPosition = row;
        setCurrentPosition(row);

        SearchCatListener l = listener.get();
        if (l != null) {
            l.onCategoryWordSelected(rows.get(row), true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        listView = (SearchCatRecyclerView) recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        listView = null;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sc_item, parent, false);
        return new ItemViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        SnapshotEntry entry = rows.get(position);
        boolean top = isTopCategory(position);

        holder.title.setText(entry.description);
        holder.itemView.setBackgroundResource(top ? R.color.search_subcat_bk : R.drawable.search_sc_item_bk);
        holder.image.setVisibility(top ? View.VISIBLE : View.GONE);
        holder.setHighlighted(position == currentPosition);

        SearchCatListener l = listener.get();
        if (top && l != null) {
            holder.image.clearDrawables();
            l.loadImage(holder.image, entry.key);
        }
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ISImageView image;
        public final TextView title;
        public final RecyclerAdapter adapter;

        public ItemViewHolder(View itemView, RecyclerAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            image = (ISImageView) itemView.findViewById(R.id.iv_sc_item);
            title = (TextView) itemView.findViewById(R.id.tv_sc_item);
            itemView.setOnClickListener(this);
        }

        public void setHighlighted(boolean highlighted) {
            itemView.setActivated(highlighted);
            title.setTextColor(AppUtils.getColorCompat(adapter.context,
                highlighted ? R.color.search_filter_color : R.color.textColorDark));
        }

        @Override
        public void onClick(View v) {
            adapter.onRowClick(getAdapterPosition());
        }
    }
}
