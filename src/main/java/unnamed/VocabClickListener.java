package unnamed;

import android.view.View;

/**
 * The vocabulary button of an unfolded word row starts the vocabulary lesson of the word's
 * subcategory at this word; the listener gets the word and its top category.
 */
public class VocabClickListener implements View.OnClickListener {
    public final SearchWordsAdapter.WordViewHolder holder;

    public VocabClickListener(SearchWordsAdapter.WordViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        SnapshotEntry item = holder.item;
        SearchWordsAdapter adapter = holder.adapter;
        if (item == null || !item.pending || adapter.listener == null || adapter.listener.get() == null) {
            return;
        }

        int categoryId = 0;
        CategoryLoader2 categories = AppComponents.getInstance().loaders.categoryLoader;
        if (categories != null && categories.loader.dataSource.idToCategory != null) {
            categoryId = categories.loader.dataSource.idToCategory.get(item.parentId);
        }

        adapter.listener.get().onItemChanged(item, categoryId);
    }
}
