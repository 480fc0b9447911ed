/*
 * Feeds a RecyclerView strip that wraps around. getItemCount reports a huge fixed count whenever
 * items exist, and getItem maps any adapter position back onto the list by modulo. setItems puts
 * positionOffset at a multiple of the list size near the middle, so listeners receive positions
 * relative to that offset. Selection is kept as an adapter position plus a weak reference to its
 * holder. Clicks, binding and setChecked keep the holder's tagged selected state in step and
 * report changes to the listener, which is cast to ItemStripFragment. Each row shows a title, an
 * image loaded asynchronously, and either a progress bar or a check-mark rating icon, chosen by
 * the ImageLevel given at construction.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norvotix.base.ui.components.AutoScaleTextView;
import com.norvotix.base.ui.components.ISImageView;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.CategoryLoader2.ImageLevel;

public class RatingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Bundle key that restoreState reads for the selected position. STATE_ADAPTER_2 holds the
     * checked flag.
     */
    private static final String STATE_ADAPTER_1 = "isra_is1";
    private static final String STATE_ADAPTER_2 = "isra_is2";
    /**
     * Tag passed to debugLog in the constructor.
     */
    private static final String STATE_ADAPTER_3 = "isra_-";
    // Item count reported to the RecyclerView while there are items, so the list appears endless
    private static final int MAX_VALUE = 1073741823;
    /**
     * Held weakly so the adapter does not keep the listener alive.
     */
    public final WeakReference<SelectionListener> listenerRef;
    public final Context context;
    /**
     * Per-position overrides that getItem consults only while cacheEnabled is true.
     */
    public final SparseArray<SnapshotEntry> cachedItems;
    public final ImageLevel itemType;
    public final View.OnClickListener clickListener;
    /**
     * The real list size, as opposed to the count getItemCount reports. getItem divides by it, so
     * it must be nonzero whenever getItem runs.
     */
    public int itemCount;
    public List<SnapshotEntry> items;
    /**
     * An adapter position, not a list index, or NO_POSITION when nothing is selected.
     */
    public int selectedPosition;
    /**
     * The holder currently showing selectedPosition. It may be null, or cleared after the row is
     * recycled.
     */
    public WeakReference<ItemViewHolder> selectedHolder;
    /**
     * Selects the score, rate and rating icon group in bindItemView. The icon lookup has groups
     * only for levels 1 to 3.
     */
    public int level;
    /**
     * Whether the selected row shows as checked. It starts true for IS_L1, and setChecked never
     * lets IS_L1 become false.
     */
    public boolean checked;
    public int positionOffset;
    /**
     * Enables both the cachedItems lookup in getItem and the highlightPosition styling in
     * bindItemView.
     */
    public boolean cacheEnabled;
    public List<SnapshotEntry> previousItems;
    public int highlightPosition;

    public RatingListAdapter(Context context, SelectionListener listener, ImageLevel itemType) {
        this.context = context;
        this.itemType = itemType;
        this.listenerRef = new WeakReference<>(listener);
        this.items = new ArrayList<>();
        // itemCount starts at 0, so getItemCount reports no rows until setItems gets a nonempty
        // list.
        itemCount = items.size();
        clickListener = new DelegatingClickListener2(this);

        StringUtils.debugLog(STATE_ADAPTER_3, itemType);

        selectedPosition = RecyclerView.NO_POSITION;
        selectedHolder = null;
        checked = itemType == ImageLevel.IS_L1;
        positionOffset = 0;
        cachedItems = new SparseArray<>();
        cacheEnabled = false;
        previousItems = null;
        highlightPosition = RecyclerView.NO_POSITION;
    }

    public void setItems(List<SnapshotEntry> items) {
        // A null list is ignored. An empty list sets itemCount to 0, so no rows are reported and
        // positionOffset keeps its previous value.
        if (items == null) {
            return;
        }
        this.items = items;
        this.itemCount = this.items.size();
        if (items.size() > 0) {
            getItemCount();
            // Start in the middle of the endless list, aligned to the first item
            int newOffset = MAX_VALUE / 2 / itemCount;
            // Example with 7 items: 1073741823 / 2 = 536870911, and / 7 = 76695844. Multiplied
            // back by 7 that is 536870908, a position that maps to item 0.
            newOffset *= itemCount;
            this.positionOffset = newOffset;
        }
        notifyDataSetChanged();
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView(context, (ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_is_item_rv, parent, false);
        ItemViewHolder holder = new ItemViewHolder(v, this);

        Context context = this.context;

        holder.rootView.setOnClickListener(clickListener);

        switch (itemType) {
            case IS_L1:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.ratingImage.setVisibility(View.GONE);
                holder.progressBar.setProgressDrawable(RatingIcons.getProgressDrawable(context));
                holder.title.setAllCaps(true);
                break;
            case IS_L2:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.ratingImage.setVisibility(View.GONE);
                holder.progressBar.setProgressDrawable(RatingIcons.getProgressDrawable(context));
                break;
            case IS_L3:
                holder.progressBar.setVisibility(View.GONE);
                holder.ratingImage.setVisibility(View.VISIBLE);
                break;
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        // Any nonempty list reports MAX_VALUE rows, which leaves room to scroll a long way both
        // ways from the middle offset.
        return itemCount == 0 ? 0 : MAX_VALUE;
    }

    public SnapshotEntry getItem(int position) {
        if (cacheEnabled) {
            SnapshotEntry entry = cachedItems.get(position);

            if (entry != null) {
                return entry;
            }
        }

        // Example with 5 items: position 536870912 gives a remainder of 2. Java's % keeps the
        // dividend's sign, so the loop lifts a negative remainder: position -3 gives -3, then 2.
        int mod = (position % itemCount);

        while (mod < 0) {
            mod += itemCount;
        }

        return items.get(mod);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void restoreState(Bundle savedInstanceState) {
        // Only the position and the flag are restored. selectedHolder is set again when
        // bindItemView binds that position while checked.
        selectedPosition = savedInstanceState.getInt(STATE_ADAPTER_1, RecyclerView.NO_POSITION);
        checked = savedInstanceState.getBoolean(STATE_ADAPTER_2);
    }

    public void setChecked(boolean isChecked) {
        if (itemType == ImageLevel.IS_L1) {
            isChecked = true; // L1 items shall be only checked, there is no "un-selecting" it
        }

        // Does nothing when the state is unchanged. Because IS_L1 is forced to true, this call
        // only acts there when checked was false.
        if (checked == isChecked) {
            return;
        }

        checked = isChecked;

        if (selectedHolder != null && selectedHolder.get() != null) {
            selectedHolder.get().setSelectedState(isChecked, true);
        }

        if (listenerRef.get() != null) {
            // The listener gets the position relative to positionOffset and the item. The
            // direction stays unchanged because the selection did not move.
            if (selectedPosition >= 0) {
                ((ItemStripFragment) listenerRef.get()).selectItem(selectedPosition - positionOffset,
                        getItem(selectedPosition), isChecked, CdDirection.CD_UNCHANGED);
            }
        }
    }

    public void bindItem(int position, ItemViewHolder holder) {
        if (position >= 0 && holder != null) {
            bindItemView(context, holder, position);
        }
    }

    public void selectItem(final int position, ItemViewHolder holder, final boolean animatedIcon) {
        // Reselecting the same position only swaps in the new holder, with no listener call and no
        // change to checked.
        if (selectedPosition == position) {
            // refresh the selected holder
            if (selectedHolder == null || selectedHolder.get() != holder) {
                selectedHolder = new WeakReference<>(holder);
            }
            return;
        }

        CdDirection direction = CdDirection.CD_UNCHANGED;

        if (selectedPosition >= 0) {
            // Example: moving from 100 to 103 gives diff 3 and CD_FROM_END, while 103 to 100 gives
            // CD_FROM_START. With no earlier selection the direction stays CD_UNCHANGED.
            int diff = position - selectedPosition;
            direction = diff > 0 ? CdDirection.CD_FROM_END : CdDirection.CD_FROM_START;
        }

        if (selectedHolder != null && selectedHolder.get() != null) {
            // Deselect the previous holder without animation
            selectedHolder.get().setSelectedState(false, false);
        }

        selectedPosition = position;
        selectedHolder = new WeakReference<>(holder);

        // The new row is marked only while checked. A null holder is still recorded, and the
        // change is still reported.
        if (checked && holder != null) {
            holder.setSelectedState(true, animatedIcon);
        }

        if (listenerRef.get() != null) {
            ((ItemStripFragment) listenerRef.get()).selectItem(selectedPosition - positionOffset,
                    getItem(selectedPosition), checked, animatedIcon ? direction : CdDirection.CD_UNCHANGED);
        }
    }

    public final void onItemViewClick(View view) {
        // The holder is found through the weak tag set in the ItemViewHolder constructor. A
        // missing or cleared reference ends the click.
        ItemViewHolder holder = ItemViewHolder.fromView(view);
        if (holder == null) {
            return;
        }

        // Toggle selection state if clicked view is already selected
        final int pos = holder.getAdapterPosition();
        if (pos == selectedPosition) {
            selectedHolder = new WeakReference<>(holder);

            // IS_L1 rows cannot be unchecked. Setting checked first makes setChecked return at
            // once, so this branch only refreshes selectedHolder.
            if (itemType == ImageLevel.IS_L1) {
                checked = true;
                setChecked(true);
            } else {
                // Other levels toggle from the row's own tagged state, written by
                // setSelectedState, rather than from the adapter flag.
                boolean curVal = ((Boolean) holder.rootView.getTag(R.id.ll_iv));
                setChecked(!curVal);
            }
            return;
        }

        checked = true; // when user selects item, always set it checked
        selectItem(pos, holder, true);
    }

    public final void bindItemView(final Context context, ItemViewHolder holder, final int position) {
        // Restore selection state if view is being recycled
        if (position == selectedPosition) {
            // Rows are recycled, so every bind must set or clear the selection. A checked selected
            // row becomes selectedHolder again, and it is marked without animation only if its tag
            // shows it unmarked.
            if (checked) {
                selectedHolder = new WeakReference<>(holder);
            }
            if (checked && !(Boolean) holder.rootView.getTag(R.id.ll_iv)) {
                holder.setSelectedState(true, false);
            }
        } else {
            // Reset state if view is being recycled
            holder.setSelectedState(false, false);
        }

        // To show a specific item (blink its touch state), otherwise disabled
        if (cacheEnabled && position == highlightPosition) {
            // This runs after the normal selection handling, so the highlight overrides a reset to
            // unselected.
            holder.setSelectedState(true, false);
        }

        SnapshotEntry entry = getItem(position);
        holder.title.setTag(entry.key);
        String desc = entry.description;
        // The text is set and resized only when it differs, which avoids a resize on every bind.
        if (!desc.equals(holder.title.getText())) {
            holder.title.setText(desc);
            holder.title.resizeText();
        }

        // image view; check if bitmap should be changed
        int itemImageId = entry.key;
        // The keyed tag records the key last requested for this view, so a recycled row showing
        // the same key does not load it again.
        Integer currentImageId = (Integer) holder.itemImage.getTag(R.id.imageView_is_item);
        boolean sameImage = currentImageId != null && currentImageId.equals(itemImageId);
        if (!sameImage) {
            setImageAsync(holder.itemImage, entry.key);
            Integer newImageId = entry.key;
            holder.itemImage.setTag(R.id.imageView_is_item, newImageId);
        }

        double percentValue;
        LetterStatistics stats = AppComponents.getInstance().letterStatistics;
        switch (itemType) {
            case IS_L3:
                // For IS_L3 the entry key is an ordinal into GameType and parentId keys the stored
                // records. A missing record scores 0.
                GameData.GameType type = GameData.GameType.values()[entry.key];
                GameStats levelStats = stats.lastRecords.get(entry.parentId);
                percentValue = levelStats == null ? 0 : levelStats.getScore(level, type);

                // Rating has max three check marks, so we need to translate %
                int index = 0;
                if (Math.abs(percentValue) > 0.001) {
                    double floatValue = 3;
                    // The score is treated as parts per thousand of three marks and rounded, and
                    // any nonzero score gives at least one mark. Example: 500 gives 1.5, rounded
                    // to 2. 100 gives 0.3, which rounds to 0 and is raised to 1.
                    double checkMarkCount = floatValue * percentValue / 1000d;
                    // The minimum value is one check mark
                    index = Math.max(1, (int) Math.round(checkMarkCount));
                }

                // The icons sit in groups of four per level, so level 2 with two marks picks entry
                // 2 + 4 = 6.
                int rating = RatingIcons.ratingIconIds[index + (level - 1) * 4];
                // The tag holds the icon last set, so the resource is set only when the rating
                // changes.
                Integer previousRating = (Integer) holder.ratingImage.getTag();
                if (previousRating == null || previousRating != rating) {
                    holder.ratingImage.setTag(rating);
                    holder.ratingImage.setImageResource(rating);
                }
                break;
            case IS_L2:
                percentValue = stats.getRate(entry.key, level);
                setProgressValue(holder.progressBar, percentValue);
                break;
            case IS_L1:
                percentValue = 0.0;
                // A missing group or a missing level rate falls back to 0.
                if (stats.groupRates.get(entry.key) != null) {
                    Double rate = stats.groupRates.get(entry.key).get(level);
                    if (rate != null) {
                        percentValue = rate;
                    }
                }
                setProgressValue(holder.progressBar, percentValue);
                break;
        }

        // Hide rating elements if appropriate
        ImageView rating = holder.ratingImage;
        ProgressBar progress = holder.progressBar;
        boolean hidden;

        // Rows whose key or parentId passes isAboveThreshold hide both rating views. Otherwise
        // IS_L3 shows the icon and the other levels show the progress bar.
        if (AppUtils.isAboveThreshold(entry.key) || AppUtils.isAboveThreshold(entry.parentId)) {
            hidden = true;
        } else {
            hidden = false;
        }

        if (hidden || itemType != ImageLevel.IS_L3) {
            rating.setVisibility(View.GONE);
        } else {
            rating.setVisibility(View.VISIBLE);
        }

        if (hidden || itemType == ImageLevel.IS_L3) {
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }

    private void setImageAsync(final ISImageView imageView, final int imageId) {
        ItemStripFragment host = (ItemStripFragment) listenerRef.get();
        WeakReference<CategoryLoader2> selectorRef = host.sourceRef;
        // The loader reference is cached on the host and refilled from AppComponents when it is
        // empty or cleared.
        if (selectorRef == null || selectorRef.get() == null) {
            host.sourceRef = new WeakReference<>(AppComponents.getInstance().loaders.categoryLoader);
        }
        if (host.sourceRef != null && host.sourceRef.get() != null) {
            imageView.setTag(imageId);
            host.sourceRef.get().loader.loadImage(imageId, imageView);
        }
    }

    /**
     * Sets progress bar's current value, ensures view layout/redraw.
     */
    public static void setProgressValue(final ProgressBar progressBar, double percentValue) {
        final int maxValue = progressBar.getMax();
        // The value is multiplied by 100 and truncated, so 0.759 gives progress 75. The bar's own
        // max is kept.
        final int progress = (int) (percentValue * 100.0);

        // If value has changed, do not forget to update graphic elements
        if (progressBar.getProgress() != progress) {
            // Dropping max and progress to 0 before restoring the max and setting the new value,
            // then requesting layout and invalidation, makes the bar redraw for the new value.
            progressBar.setMax(0);
            progressBar.setProgress(0);
            progressBar.setMax(maxValue);
            progressBar.setProgress(progress);
            progressBar.requestLayout();
            progressBar.invalidate();
        }
    }


    public interface SelectionListener {
    }

    /**
     * Passed to the listener with a selection. CD_UNCHANGED is used for unanimated changes, check
     * toggles and first selections.
     */
    public enum CdDirection {
        CD_FROM_START,
        CD_FROM_END,
        CD_UNCHANGED;

    }

    /**
     * Holds a row's views and gives touch feedback on the title. A long press dims it, and
     * lifting, cancelling or moving beyond touch slop restores it. Both listener methods return
     * false, so the view's own click and long-click handling still run.
     */
    public static final class ItemViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnTouchListener, View.OnLongClickListener {
        public final AutoScaleTextView title;
        public final ISImageView itemImage;
        public final ImageView ratingImage;
        public final ProgressBar progressBar;
        public final View rootView;
        public final float touchSlop;

        public ItemViewHolder(View itemView, RatingListAdapter adapter) {
            super(itemView);

            title = itemView.findViewById(R.id.textView_is_item);
            ratingImage = itemView.findViewById(R.id.imageView_is_rating);
            progressBar = itemView.findViewById(R.id.progressBar_is_rating);
            itemImage = itemView.findViewById(R.id.imageView_is_item);

            rootView = itemView.findViewById(R.id.is_item_root);
            rootView.setOnTouchListener(this);
            rootView.setOnLongClickListener(this);
            // A weak tag lets fromView find the holder from a clicked view without the view
            // keeping the holder alive.
            rootView.setTag(R.id.is_item_root, new WeakReference<>(this));

            // Starts unselected. Animation happens only if the image already shows as checked.
            setSelectedState(false, true);

            touchSlop = ViewConfiguration.get(itemView.getContext()).getScaledTouchSlop();
        }

        public void setSelectedState(final boolean isSelected, final boolean animated) {
            // onItemViewClick and bindItemView read this flag back as a Boolean.
            rootView.setTag(R.id.ll_iv, isSelected);

            // Animates only when asked to and when the image's checked state actually changes.
            final boolean shouldAnimate = animated && itemImage.getDrawableChecked() != isSelected;
            itemImage.applyChecked(isSelected, shouldAnimate);
        }

        public final void resetTitleAlpha() {
            title.setAlpha(1f);
        }

        @Override
        public boolean onLongClick(View v) {
            // Tapping and holding an option shows the title dimmed (alpha = 50 %).
            title.setAlpha(0.5f);
            return false;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            float x;
            float y;
            final int maskedAction = motionEvent.getActionMasked();
            switch (maskedAction) {
                case MotionEvent.ACTION_UP:
                    resetTitleAlpha();
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Nothing has to be done here.
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moving the finger outside the view resets the title alpha.
                    x = motionEvent.getX();
                    y = motionEvent.getY();
                    // A pointer still within touch slop of the view keeps the title dimmed.
                    if (AppUtils.isPointInsideView(view, x, y, touchSlop)) {
                        // nothing to do
                    } else {
                        resetTitleAlpha();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    resetTitleAlpha();
                    break;
            }
            return false;
        }

        public static ItemViewHolder fromView(View view) {
            WeakReference<ItemViewHolder> weakRef;
            // An unchecked cast. The tag is the one the constructor stores, and a view without it
            // yields null.
            weakRef = (WeakReference<ItemViewHolder>) view.getTag(R.id.is_item_root);
            if (weakRef != null) {
                return weakRef.get();
            }
            return null;
        }
    }

    private static final class RatingIcons {
        /**
         * Three groups of four, one group per level, each ordered from zero to three marks as the
         * name suffixes show.
         */
        public static final int[] ratingIconIds = {
                R.drawable.rating_beg_0, R.drawable.rating_beg_1, R.drawable.rating_beg_2, R.drawable.rating_beg_3,
                R.drawable.rating_int_0, R.drawable.rating_int_1, R.drawable.rating_int_2, R.drawable.rating_int_3,
                R.drawable.rating_adv_0, R.drawable.rating_adv_1, R.drawable.rating_adv_2, R.drawable.rating_adv_3
        };

        public static Drawable getProgressDrawable(Context context) {
            return AppUtils.getDrawableFromResources(context.getResources(), R.drawable.ll_pb_isitem);
        }
    }

}
