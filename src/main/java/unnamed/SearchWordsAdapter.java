/*
 * RecyclerView adapter for a searchable word list grouped under category headers, with runs of
 * locked words folded into placeholder rows. The constructor builds items from sourceItems by
 * replacing each locked run with one placeholder, then inserts the headers from allItems; filter
 * later rebuilds visibleIndices, which maps adapter positions to items and drives getItemCount,
 * getItemId and onBindViewHolder. WordViewHolder binds one row, handles expansion, favourites and
 * match highlighting, and reports back through the weakly held SearchWordsListener. Expansion is
 * shared through selectedIds, which saveState and restoreState keep across a Bundle, and through
 * the expandedIds list of levels given to every holder.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvotix.base.ui.search.SearchWordsRecyclerView;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SearchWordsAdapter extends RecyclerView.Adapter {
    /**
     * Held weakly so the adapter does not keep the listener alive; every notify path returns
     * quietly once it is collected.
     */
    public WeakReference<SearchWordsListener> listener;
    // All entries: category headers, words and locked placeholders.
    public List<SnapshotEntry> items;
    /**
     * Keys of expanded entries, updated by setExpanded only while expandable is set and read by
     * onBindViewHolder to restore expansion.
     */
    public Set<Integer> selectedIds;
    /**
     * Levels counted as unlocked by isUnlocked; a null list makes every entry locked.
     */
    public ArrayList<Integer> lockedIds;
    /**
     * Gates whether expanding or collapsing a row records its key in selectedIds; the constructor
     * starts it false.
     */
    public boolean expandable;
    /**
     * Levels whose expanded rows show the vocab and sound buttons and report animated expansion to
     * the listener.
     */
    public ArrayList<Integer> expandedIds;
    // The category headers currently shown.
    public List<SnapshotEntry> visibleItems;
    /**
     * Set on attach and cleared on detach, so it is null while the adapter is not attached.
     */
    public SearchWordsRecyclerView recyclerView;
    /**
     * The active filter text, empty when unfiltered; onBindViewHolder uses it for highlighting.
     */
    public String query;

    public interface SearchWordsListener {
        void onItemChanged(SnapshotEntry wordEntry, int position);

        void onItemClick(SnapshotEntry wordEntry);

        void onItemExpanded(SnapshotEntry entry, boolean fromSoundButton);

        void onCategorySelected(int position);
    }

    // Mapping from 'visible list' positions to `items` positions.
    public List<Integer> visibleIndices;
    // Maps the position of each category header in `items` to its key.
    public SparseIntArray positionToGroup;
    /**
     * Category header entries in the order they are inserted into items; an empty query makes
     * visibleItems this same list.
     */
    public List<SnapshotEntry> allItems;
    /**
     * The full entry list before locked runs are folded; filter searches it for words hidden
     * behind a placeholder.
     */
    public List<SnapshotEntry> sourceItems;
    /**
     * Used to load strings, colours and dimensions while binding.
     */
    public final Context context;

    public SearchWordsAdapter(Context context, SearchWordsListener listener_p, List<SnapshotEntry> allItems_p, List<SnapshotEntry> sourceItems_p, ArrayList<Integer> lockedIds, ArrayList<Integer> expandedIds) {
        // Needed because getItemId builds ids from entry data rather than from positions.
        setHasStableIds(true);

        this.context = context;
        visibleIndices = new ArrayList<>();
        positionToGroup = new SparseIntArray();
        visibleItems = new ArrayList<>();
        this.lockedIds = lockedIds;
        this.expandedIds = expandedIds;
        itemClickListener = new SearchItemClickListener(this);
        recyclerView = null;
        listener = new WeakReference<>(listener_p);
        this.allItems = allItems_p;
        this.sourceItems = sourceItems_p;

        // Each run of locked entries of one level is replaced by a single placeholder entry
        // holding the number of entries it stands for.
        this.items = new ArrayList<>(sourceItems_p.size());
        // Example with lockedIds [1]: A (level 1, parent 1), B and C (level 2, parent 1), D (level
        // 2, parent 2) become A, a placeholder for 2 entries, then a placeholder for 1. i advances
        // inside the loop bodies, so the loop header has no increment.
        for (int i = 0; i < sourceItems_p.size(); ) {
            SnapshotEntry wordEntry = sourceItems_p.get(i);
            if (this.isUnlocked(wordEntry)) {
                this.items.add(wordEntry);
                ++i;
                continue;
            }

            // A run ends at the first entry of another level or another category. Lock state is
            // not checked inside the run, and the category comes from the run's first entry.
            int groupId = wordEntry.level;
            int categoryIndex = wordEntry.parentId;
            int skipCount = 0;
            // The scan starts at the locked entry itself, so skipCount is at least 1 and i ends on
            // the first entry outside the run.
            for (; i < sourceItems_p.size(); ++i) {
                if (sourceItems_p.get(i).level != groupId
                        || sourceItems_p.get(i).parentId != categoryIndex) {
                    break;
                }
                ++skipCount;
            }

            SnapshotEntry entry = new SnapshotEntry(skipCount, categoryIndex, null, null, groupId, false, true);
            this.items.add(entry);
        }


        // Inserts the category header entries and records their positions.
        positionToGroup.clear();
        // Entries must already be grouped by parentId, in the order of allItems, and each header's
        // key must equal its words' parentId.
        int pos = 0;
        // Example: items w, w, w2 with parentId 1, 1, 2 and headers with keys 1 and 2 give h1, w,
        // w, h2, w2, with positionToGroup mapping 0 to 1 and 3 to 2.
        for (int i = 0; i < allItems.size(); ++i) {
            // Insert category header.
            SnapshotEntry catEntry = allItems.get(i);
            // Inserting shifts later entries down by one, so pos points at the header just added.
            items.add(pos, catEntry);
            positionToGroup.append(pos, catEntry.key);

            // Skip through words.
            do {
                // The do-while steps past the header before testing parentId, so a header never
                // counts as one of its own words.
                ++pos;
            } while (pos < items.size()
                    && items.get(pos).parentId == catEntry.key);
        }

        // Initially every entry, headers included, is visible in items order.
        visibleIndices = new ArrayList<>();
        for (int i = 0; i < items.size(); ++i) {
            visibleIndices.add(i);
        }
        query = "";
        expandable = false;
        selectedIds = new HashSet<>();
    }

    /**
     * Rebuilds visibleIndices for target and notifies the RecyclerView. A null or empty target
     * restores the full list; otherwise words match by substring after the name is lowered with
     * the Finnish rule and the description with the locale rule, and headers stay only when
     * something under them matches.
     */
    public void filter(String target) {
        if (target != null && target.length() >= 1) {
            visibleItems = new ArrayList<>();
            query = target;

            String query_fin = AppUtils.toLowerCaseFinnish(target);
            String query_trans = AppUtils.toLowerCaseForLocale(target);

            visibleIndices = new ArrayList<>();
            // Set after each header is added and cleared by any match, so it tells whether the
            // last added header still has nothing under it.
            boolean lastGroupEmpty = false;
            for (int i = 0; i < items.size(); ++i) {
                SnapshotEntry entry = items.get(i);

                if (entry.pending) {
                    // A word is shown when it matches the query.
                    if (this.isUnlocked(entry)) {
                        String fin = entry.name;
                        String trans = entry.description;
                        // Words without a name or description are skipped without touching
                        // lastGroupEmpty.
                        if (fin == null || trans == null) {
                            continue;
                        }

                        fin = AppUtils.toLowerCaseFinnish(fin);
                        trans = AppUtils.toLowerCaseForLocale(trans);
                        if (fin.contains(query_fin) || trans.contains(query_trans)) {
                            visibleIndices.add(i);
                            lastGroupEmpty = false;
                        }
                    } else {
                        // A locked placeholder is shown when any word of its group matches.
                        for (int j = 0; j < sourceItems.size(); ++j) {
                            SnapshotEntry elt = sourceItems.get(j);
                            if (elt.level == entry.level
                                    && elt.parentId == entry.parentId) {
                                String fin = AppUtils.toLowerCaseFinnish(elt.name);
                                String trans = AppUtils.toLowerCaseForLocale(elt.description);

                                if (fin.contains(query_fin)
                                        || trans.contains(query_trans)) {
                                    visibleIndices.add(i);
                                    lastGroupEmpty = false;
                                    break;
                                }
                            }
                        }
                    }
                    continue;
                }

                // Otherwise, a category header is encountered.
                // If the previous category was empty, remove its title.
                if (lastGroupEmpty) {
                    // Example: h1, an unmatched word, h2, a matched word: index 0 is added, then
                    // removed when h2 arrives, then 2 and 3 are added, so only the second category
                    // shows.
                    visibleIndices.remove(visibleIndices.size() - 1);
                    visibleItems.remove(visibleItems.size() - 1);
                }

                visibleIndices.add(i);
                visibleItems.add(entry);
                lastGroupEmpty = true;
            }

            // The last header gets the same check here, since no later header triggers it.
            if (lastGroupEmpty) {
                visibleIndices.remove(visibleIndices.size() - 1);
                visibleItems.remove(visibleItems.size() - 1);
            }

            notifyDataSetChanged();
        } else {
            // An empty query shows every entry.
            boolean notify = visibleItems != this.allItems;
            // notify compares references before this assignment, so repeating an empty filter
            // skips notifyDataSetChanged; the first empty filter after construction still
            // notifies, because visibleItems starts as a separate list.
            this.visibleItems = this.allItems;

            this.visibleIndices = new ArrayList<>(items.size());

            for (int i = 0; i < items.size(); ) {
                this.visibleIndices.add(i);
                ++i;
            }
            query = "";

            if (notify) this.notifyDataSetChanged();
        }
    }

    public void saveState(Bundle bundle) {
        // Saves only the expanded keys under siEW; the filter and visible rows are not saved.
        bundle.putIntegerArrayList("siEW", new ArrayList<>(this.selectedIds));
    }

    public void restoreState(Bundle bundle) {
        ArrayList<Integer> list = bundle.getIntegerArrayList("siEW");
        // A bundle without siEW yields an empty set.
        this.selectedIds = (list != null) ? new HashSet<>(list) : new HashSet<>();
    }

    @Override
    public int getItemCount() {
        // Counts visible rows rather than items; every position-based method maps through
        // visibleIndices first.
        return this.visibleIndices.size();
    }

    // Combines the category and the key of the entry into a stable id. Locked placeholders use
    // their position in items instead.
    @Override
    public long getItemId(int position) {
        // Example: parentId 3 and key 42 give 300042. Ids stay distinct only while keys are below
        // 100000. The product is an int, so it overflows above parentId 21474.
        int realPos = this.visibleIndices.get(position);
        SnapshotEntry entry = this.items.get(realPos);
        if (entry.pending && !this.isUnlocked(entry)) {
            // realPos 0 gives -2 and realPos 5 gives -7, so placeholder ids stay below -1, the
            // RecyclerView value for no id.
            return -2L - realPos;
        }
        return (long) ((100000 * entry.parentId) + entry.key);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The cast means this adapter must be attached only to a SearchWordsRecyclerView.
        this.recyclerView = (SearchWordsRecyclerView) recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder target, int position) {
        // Every holder is created by onCreateViewHolder, so the cast holds.
        WordViewHolder holder = (WordViewHolder) target;

        Context localContext = this.context;

        int realPos = this.visibleIndices.get(position);
        SnapshotEntry entry = this.items.get(realPos);

        // Restores the expansion saved for this entry.
        boolean suppressAttention = selectedIds.contains(entry.key);
        // Headers are bound with item null here so setExpanded does not return early and resets a
        // recycled holder; state is set to normal first so a locked state left by an earlier
        // binding does not send setExpanded into its locked branch.
        holder.item = entry.pending ? entry : null;
        holder.state = WordViewHolder.ViewState.VS_NORMAL;
        holder.setExpanded(suppressAttention, false);

        String actualQuery = this.query;
        // From here item is the entry itself, headers included, for the level lookup and the
        // favourite handlers.
        holder.item = entry;
        holder.state = holder.expanded ? WordViewHolder.ViewState.VS_EXPANDED : WordViewHolder.ViewState.VS_NORMAL;

        if (entry.pending) {
            // Word entry.
            ((RelativeLayout.LayoutParams) holder.nativeText.getLayoutParams()).width = -2;
            holder.nativeImage.setVisibility(View.VISIBLE);
            holder.transImage.setVisibility(View.VISIBLE);
            holder.transText.setVisibility(View.VISIBLE);
            holder.nativeText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            // Only collapsed rows get their favourite icon and word background redrawn here.
            if (holder.buttonsLayout.getVisibility() == View.GONE) {
                holder.setExpanded(holder.expanded, false);
                if (entry.checked) {
                    holder.nativeImage.setImageResource(R.drawable.ic_fav_on);
                } else {
                    holder.nativeImage.setImageResource(R.drawable.ic_fav_off);
                }

                holder.nativeText.setBackgroundResource(R.color.search_word_native_bk);
            }
        } else {
            // Category header.
            holder.state = WordViewHolder.ViewState.VS_CATEGORY;
            holder.transText.setVisibility(View.GONE);
            holder.nativeText.setBackgroundResource(R.color.search_subcat_bk);
            holder.nativeText.setGravity(Gravity.CENTER);
            ((RelativeLayout.LayoutParams) holder.nativeText.getLayoutParams()).width = -1;
            holder.nativeImage.setVisibility(View.GONE);
            holder.transImage.setVisibility(View.GONE);
        }

        // Any entry whose level is not in lockedIds, placeholders included, is drawn as locked,
        // and this state replaces the normal, expanded or category state set above.
        if (!this.isUnlocked(entry)) {
            holder.state = WordViewHolder.ViewState.VS_LOCKED;
            int textResource;

            // Levels 1 to 3 choose the beginner, intermediate and advanced labels.
            if (entry.level == 1) {
                textResource = R.string.udiff_beginner;
            } else if (entry.level == 2) {
                textResource = R.string.udiff_inter;
            } else if (entry.level == 3) {
                textResource = R.string.udiff_advanced;
            } else {
                textResource = 0;
            }

            String format = localContext.getString(R.string.search_locked_word_count);
            Locale locale = AppUtils.getCurrentLocale();
            // The entry's key is formatted as a string into the locked-count text using the
            // current locale.
            String text = String.format(locale, format, Integer.toString(entry.key));

            // Locked text is drawn with an empty query and force false, so it gets the inactive
            // colour and no highlight.
            holder.highlightText(holder.nativeText, localContext.getString(textResource), "", true, false);
            holder.highlightText(holder.transText, text, "", false, false);
            holder.nativeImage.setImageResource(R.drawable.ic_lock);
        } else {
            String actualQueryCheck;

            final boolean FIN = true;

            // Headers pass an empty query so their titles are never highlighted.
            if (holder.state == WordViewHolder.ViewState.VS_CATEGORY) {
                actualQueryCheck = "";
            } else {
                actualQueryCheck = actualQuery;
            }

            // The description goes into nativeText, matched with locale lowering; the name goes
            // into transText with Finnish lowering, the same pairing filter uses.
            holder.highlightText(holder.nativeText, entry.description, actualQueryCheck, true, FIN);

            // In the Finnish interface the translation of a word is hidden but keeps its space.
            if (holder.finnishUi && entry.pending) {
                holder.transText.setVisibility(View.INVISIBLE);
            } else {
                holder.highlightText(holder.transText, entry.name, actualQueryCheck, false, FIN);
                holder.transText.setTextSize(0, localContext.getResources().getDimension(R.dimen.search_text_size_trans));
            }
        }

        int lvl = 0;
        // Levels 1 to 3 map to the beginner, intermediate and advanced badges; any other level
        // passes 0.
        switch (holder.item.level) {
            case 1:
                lvl = R.drawable.search_beg;
                break;
            case 2:
                lvl = R.drawable.search_int;
                break;
            case 3:
                lvl = R.drawable.search_adv;
                break;
        }

        holder.transImage.setImageResource(lvl);

        // The phoneme line is always hidden on bind; bindFavorite then refreshes the favourite
        // icons except on locked and category rows.
        holder.phonemeText.setVisibility(View.GONE);
        holder.bindFavorite();
    }

    public boolean isFinnishUi() {
        AppComponents components = AppComponents.getInstance();
        // A native language of fi gives 0 and so true; any other value gives false.
        int type_ui = components.preferences.getNativeLanguage().equals("fi") ? 0 : 1;
        return type_ui == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View inflated = layoutInflater.inflate(R.layout.adapter_sw_item, viewGroup, false);
        // Every holder shares the adapter's expandedIds list and reads the Finnish flag once, when
        // it is created.
        WordViewHolder holder = new WordViewHolder(inflated, expandedIds, this);
        // Header clicks go through one shared listener; the holder is found again from the
        // WeakReference tag that fromView reads.
        holder.headerView.setOnClickListener(itemClickListener);
        return holder;
    }

    public boolean isUnlocked(SnapshotEntry entry) {
        // True only when the entry's level is in lockedIds; with a null list every entry counts as
        // locked.
        return lockedIds != null
                && lockedIds.contains(entry.level);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    /**
     * Both notify methods do nothing when no listener is set or it has been collected.
     */
    public void notifyItemExpanded(SnapshotEntry entry, boolean fromSoundButton) {
        if (listener == null || listener.get() == null) {
            return;
        }
        listener.get().onItemExpanded(entry, fromSoundButton);
    }

    /**
     * Locked rows use this to report their level as the selected position.
     */
    public void notifyPositionSelected(int position) {
        if (this.listener == null || this.listener.get() == null) {
            return;
        }
        this.listener.get().onCategorySelected(position);
    }

    /**
     * Built in the constructor from this adapter and set on every holder's header view.
     */
    public final View.OnClickListener itemClickListener;

    // Toggles the expansion of the item whose header was clicked.
    public final void onHeaderClick(View view) {
        // Null when the view has no holder tag or the holder has been collected.
        WordViewHolder holder = WordViewHolder.fromView(view);
        if (holder == null) {
            return;
        }

        // animate true marks this as a user toggle, so setExpanded may notify the listener.
        holder.setExpanded(!holder.expanded, true);
    }

    /**
     * Row holder that tracks the bound entry, its view state and expansion, and routes favourite,
     * vocab, sound and header input back to the adapter.
     */
    public static final class WordViewHolder extends RecyclerView.ViewHolder {
        public final TextView nativeText;
        public final TextView transText;
        public final View headerView;
        public final View buttonsLayout;
        public final View favoriteArea;
        /**
         * Read once from the adapter; in Finnish mode word rows hide their translation but keep
         * its space.
         */
        public final boolean finnishUi;
        public SnapshotEntry item;
        /**
         * Decides what a row allows: locked rows report their level instead of expanding or
         * toggling favourites, and category rows ignore both.
         */
        public ViewState state;
        public boolean expanded;

        public final TextView phonemeText;
        public final ImageView nativeImage;
        public final ImageView transImage;

        public final ImageButton soundButton;
        public final ImageButton favButton;
        public final ImageButton vocabButton;
        public final SearchWordsAdapter adapter;
        public final ArrayList<Integer> expandedIdsRef;

        public static WordViewHolder fromView(View view) {
            Object tag = view.getTag();
            // The constructor stores the holder on headerView as a WeakReference tag; any other
            // tag gives null.
            if (tag != null && tag instanceof WeakReference) {
                return (WordViewHolder) ((WeakReference) tag).get();
            }
            return null;
        }

        public WordViewHolder(View item, ArrayList<Integer> expandedIds, SearchWordsAdapter adapter) {
            super(item);
            this.finnishUi = adapter.isFinnishUi();
            this.expandedIdsRef = expandedIds;
            this.item = null;
            this.state = ViewState.VS_NORMAL;
            this.adapter = adapter;
            nativeText = item.findViewById(R.id.tv_word_native);
            transText = item.findViewById(R.id.tv_word_trans);
            favoriteArea = item.findViewById(R.id.view_click_favorite);
            headerView = item.findViewById(R.id.view_click_header);
            View rootView = item.findViewById(R.id.sw_item_root);
            // The touch listener gets the row's root view as well as the holder.
            HeaderTouchListener touchListener = new HeaderTouchListener(this, rootView);
            headerView.setOnTouchListener(touchListener);
            phonemeText = item.findViewById(R.id.tv_word_phoneme);
            vocabButton = item.findViewById(R.id.ib_vocab);
            favButton = item.findViewById(R.id.ib_fav);
            soundButton = item.findViewById(R.id.ib_sound);
            buttonsLayout = item.findViewById(R.id.layout_buttons);
            nativeImage = item.findViewById(R.id.iv_img_native);
            transImage = item.findViewById(R.id.iv_img_trans);
            // Runs while item is null, so it only collapses the row and hides the buttons.
            setExpanded(false, false);
            headerView.setTag(new WeakReference(this));
            vocabButton.setOnClickListener(new VocabClickListener(this));
            // The favourite button and the favourite area share one handler.
            ClickHandler clickHandler = new ClickHandler(this);
            favButton.setOnClickListener(clickHandler);
            favoriteArea.setOnClickListener(clickHandler);
            soundButton.setOnClickListener(new SoundClickListener(this));
        }

        /**
         * Locked rows report their level through notifyPositionSelected instead of toggling,
         * headers ignore the click, and word rows flip checked, tell the listener and redraw the
         * icons.
         */
        public static void onFavoriteClick(WordViewHolder holder) {
            SnapshotEntry item = holder.item;
            if (item == null) return;

            if (holder.state == ViewState.VS_LOCKED) {
                holder.adapter.notifyPositionSelected(item.level);
                return;
            }

            if (holder.state == ViewState.VS_CATEGORY) {
                return;
            }

            // The flag is flipped on the shared entry before the listener is called, so
            // onItemClick sees the new value.
            item.checked = !item.checked;

            SearchWordsAdapter adapter = holder.adapter;
            if (adapter.listener != null && adapter.listener.get() != null) {
                adapter.listener.get().onItemClick(item);
            }

            holder.bindFavorite();
        }

        public final void bindFavorite() {
            // Locked and category rows keep the icons set during binding.
            if (this.state == ViewState.VS_LOCKED || this.state == ViewState.VS_CATEGORY) {
                return;
            }

            SnapshotEntry entry = this.item;
            boolean flagged = entry.checked;
            this.nativeImage.setImageResource(flagged ? R.drawable.ic_fav_on : R.drawable.ic_fav_off);
            this.favButton.setImageResource(flagged ? R.drawable.selector_search_fav_on : R.drawable.selector_search_fav_off);
        }

        /**
         * Applies expansion to the row; a locked row asked to expand reports its level through
         * notifyPositionSelected instead, while collapsing goes through whatever the state.
         */
        public void setExpanded(boolean expanded_p, boolean animate) {
            // Category headers never expand.
            if (this.item != null && !this.item.pending) {
                return;
            }

            if (this.state != ViewState.VS_LOCKED || !expanded_p) {
                this.state = expanded_p ? ViewState.VS_EXPANDED : ViewState.VS_NORMAL;
                this.expanded = expanded_p;
                this.phonemeText.setVisibility(View.GONE);
                this.buttonsLayout.setVisibility(this.expanded ? View.VISIBLE : View.GONE);

                if (this.expanded) {
                    // Vocab and sound buttons show only when the row's level is in expandedIds or
                    // no item is bound.
                    if (this.item != null && !this.expandedIdsRef.contains(Integer.valueOf(this.item.level))) {
                        this.vocabButton.setVisibility(View.GONE);
                        this.soundButton.setVisibility(View.GONE);
                    } else {
                        this.vocabButton.setVisibility(View.VISIBLE);
                        this.soundButton.setVisibility(View.VISIBLE);
                    }
                }

                if (this.item != null) {
                    // selectedIds follows expansion only while the adapter is expandable.
                    if (this.adapter.expandable) {
                        if (expanded_p) {
                            this.adapter.selectedIds.add(item.key);
                        } else {
                            this.adapter.selectedIds.remove(Integer.valueOf(item.key));
                        }
                    }

                    // Binding passes animate false, so only user toggles on levels in expandedIds
                    // reach onItemExpanded.
                    if (this.expanded && animate && this.expandedIdsRef.contains(Integer.valueOf(this.item.level))) {
                        this.adapter.notifyItemExpanded(this.item, false);
                    }
                }
                return;
            }

            this.adapter.notifyPositionSelected(this.item.level);
        }

        /**
         * Draws text into target with every case-insensitive occurrence of query coloured; force
         * picks the active colours, otherwise the inactive one is used.
         */
        public final void highlightText(TextView target, String text, String query, boolean wantNative, boolean force) {
            if (text == null) {
                return;
            }

            // Removes diacritics, say ä -> a, ö -> o.
            String plainText = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
            String plainQuery = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

            List<Integer> indices = new ArrayList<>();
            String needle;
            String haystack;
            int length;

            // The stripped text is searched only when it keeps the positions of the original.
            if (plainText.length() == text.length()) {
                // Native text is lowered with the locale rule and the translation with the Finnish
                // rule, for both text and query.
                if (wantNative) {
                    haystack = AppUtils.toLowerCaseForLocale(plainText);
                } else {
                    haystack = AppUtils.toLowerCaseFinnish(plainText);
                }

                if (wantNative) {
                    needle = AppUtils.toLowerCaseForLocale(plainQuery);
                } else {
                    needle = AppUtils.toLowerCaseFinnish(plainQuery);
                }
                length = needle.length();
            } else {
                if (wantNative) {
                    haystack = AppUtils.toLowerCaseForLocale(text);
                } else {
                    haystack = AppUtils.toLowerCaseFinnish(text);
                }

                if (wantNative) {
                    needle = AppUtils.toLowerCaseForLocale(query);
                } else {
                    needle = AppUtils.toLowerCaseFinnish(query);
                }
                length = needle.length();
            }

            // An empty needle would be found at the same index forever, so empty queries skip the
            // search. Example: needle ta in talo talo finds 0 then 5, each search starting after
            // the last match, so matches never overlap.
            if (query != null && !query.isEmpty()) {
                int start = 0;
                int found;
                do {
                    found = haystack.indexOf(needle, start);
                    if (found >= 0) {
                        start = found + length;
                        indices.add(found);
                    }
                } while (found >= 0);
            }

            // force true gives the native colour for native text and the dark colour otherwise;
            // force false gives the inactive colour.
            int color = (wantNative && force) ? R.color.textColorSearchNative : R.color.textColorDark;
            target.setTextColor(AppUtils.getColorCompat(this.adapter.context, force ? color : R.color.textColorSearchInactive));

            SpannableString spanText = new SpannableString(text);
            int highlightColor = AppUtils.getColorCompat(this.adapter.context, R.color.search_filter_color);

            // Positions found in the lowered, possibly stripped string are applied to the original
            // text, which relies on the length check above.
            for (int i = 0; i < indices.size(); i++) {
                int st1 = indices.get(i);
                int end1 = indices.get(i) + length;
                ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                spanText.setSpan(span, st1, end1, 33);
            }

            target.setText(spanText);
        }

        /**
         * VS_LOCKED and VS_CATEGORY are set only during binding; setExpanded switches between
         * VS_NORMAL and VS_EXPANDED.
         */
        private enum ViewState {
            VS_NORMAL, VS_LOCKED, VS_EXPANDED, VS_CATEGORY,
        }
    }
}
