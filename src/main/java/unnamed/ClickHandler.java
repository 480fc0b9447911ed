/*
 * Click listener bound to one word row's view holder; each click passes that holder to
 * WordViewHolder.onFavoriteClick.
 */
package unnamed;

import android.view.View;

public class ClickHandler implements View.OnClickListener {

    public final SearchWordsAdapter.WordViewHolder holder;

    public ClickHandler(SearchWordsAdapter.WordViewHolder viewHolder) {
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        SearchWordsAdapter.WordViewHolder.onFavoriteClick(this.holder);
    }
}
