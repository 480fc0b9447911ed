package unnamed;

import android.view.View;

/**
 * The sound button of an unfolded word row plays the word, whether or not sound is switched on
 * for the automatic playback.
 */
public class SoundClickListener implements View.OnClickListener {
    public final SearchWordsAdapter.WordViewHolder holder;

    public SoundClickListener(SearchWordsAdapter.WordViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.item != null && holder.item.pending) {
            holder.adapter.notifyItemExpanded(holder.item, true);
        }
    }
}
