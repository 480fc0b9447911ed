/*
 * Drives a search screen that shows a category list and a filterable word list, both built from
 * the shared category loader and sorted by the same comparator. The word list is created only
 * after TaskScheduler finishes loading and calls back into onLoaded, and until then a loading
 * layout covers the screen. Typing into the search field filters words through applyQuery, and an
 * exact typed match to one of the action labels opens a confirmation dialog whose result runs a
 * maintenance action. The activity also plays a word's sound when its row expands, drives a
 * two-step tutorial, applies promo code results and keeps the keyboard and focus in step with
 * scrolling. The query, tutorial flag and pending-action flag survive recreation through the
 * saved-instance bundle.
 */
package com.norvotix.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norvotix.base.ui.components.ClearableEditText;
import com.norvotix.base.ui.components.ISImageView;
import com.norvotix.base.ui.search.SearchCatLayoutManager;
import com.norvotix.base.ui.search.SearchCatRecyclerView;
import com.norvotix.base.ui.search.SearchWordsLayoutManager;
import com.norvotix.base.ui.search.SearchWordsRecyclerView;
import com.norvotix.finnish.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AfterLoadRunnable;
import unnamed.AppComponents;
import unnamed.AppUtils;
import unnamed.CategoryLoader2;
import unnamed.GameData;
import unnamed.HeaderClickListener;
import unnamed.LanguageInfo;
import unnamed.MediaDatabase;
import unnamed.MessageDialogFragment;
import unnamed.PromoCodeDialog;
import unnamed.RecyclerAdapter;
import unnamed.RemoveAdsRefreshTask;
import unnamed.ResourceLoader2;
import unnamed.ScrollToWordRunnable;
import unnamed.SearchClearListener;
import unnamed.SearchEditorActionListener;
import unnamed.SearchItemAnimator;
import unnamed.SearchResultComparator;
import unnamed.SearchTextWatcher;
import unnamed.SearchWordsAdapter;
import unnamed.ShowCategoryRunnable;
import unnamed.SnapshotEntry;
import unnamed.MediaResource;
import unnamed.SoundPlayer3;
import unnamed.StringUtils;
import unnamed.TaskScheduler;
import unnamed.TutorialManager;
import unnamed.UnlockAllRefreshTask;
import unnamed.UnlockLevelsRefreshTask;
import unnamed.UserPreferences;

public class SearchActivity extends AppCompatActivity implements
    RecyclerAdapter.SearchCatListener, SearchWordsAdapter.SearchWordsListener,
    SoundPlayer3.SoundPlayerListener, SnapshotEntry.LoadCallback,
    SearchWordsRecyclerView.SWScrollListener, SearchCatRecyclerView.SCScrollListener,
    MessageDialogFragment.ResultHandler,
    TutorialManager.TutorialCallback, PromoCodeDialog.PromoResultHandler {

    /**
     * Hidden maintenance actions, each reached by typing its label from actionLabels into the
     * search field.
     */
    public enum SearchAction {
        SA_DELETE_MEDIAFILES,
        SA_DELETE_DATABASE,
        SA_PROMO_CODE,
        SA_RESET_DATA
    }

    public View rootLayout;
    public ClearableEditText searchField;

    public View loadingLayout;

    /**
     * Current filter text, saved under "si2"; setupToolbar copies it into the search field, so it
     * must be set before that call.
     */
    public String query;

    /**
     * True while the tutorial overlay is up, in which case back advances the tutorial instead of
     * leaving; saved under "si3".
     */
    public boolean tutorialShown;
    /**
     * Blocks a second action dialog while one is open or its result is pending; saved under "si4"
     * and cleared in onResult.
     */
    public boolean actionPending;

    /**
     * Only messages posted to this instance are dropped in onStop; other methods post through
     * fresh Handler objects that are not affected.
     */
    public Handler handler;

    public RecyclerAdapter catAdapter;
    public SearchWordsAdapter wordsAdapter;

    /**
     * True only for a fresh start with no saved state, and showSoftKeyboard does nothing when it
     * is false.
     */
    public boolean firstLaunch;

    /**
     * Words actually listed in the word view: the sorted words whose key does not pass
     * AppUtils.isAboveThreshold.
     */
    public List<SnapshotEntry> words;

    public SearchWordsLayoutManager wordsLayoutManager;

    public SearchCatRecyclerView cs_rv;
    public SearchWordsRecyclerView sw_rv;

    public SoundPlayer3 soundPlayer;

    /**
     * Levels reported by letter statistics plus an added 0; the adapter receives both level lists.
     */
    public ArrayList<Integer> availableLevels;
    /**
     * Subset of levels 1 to 3 that the resource loader result reports as available, or empty when
     * there is no result yet.
     */
    public ArrayList<Integer> enabledLevels;

    /**
     * True when recreated from saved state; passed negated to the category adapter.
     */
    public boolean restoring;

    /**
     * Label text matched case-insensitively against the whole query, so typing "Reset Data"
     * selects SA_RESET_DATA.
     */
    public static Map<SearchAction, String> actionLabels;

    static {
        actionLabels = new HashMap<>(SearchAction.values().length);

        actionLabels.put(SearchAction.SA_DELETE_MEDIAFILES, "delete files");
        actionLabels.put(SearchAction.SA_DELETE_DATABASE, "delete database");
        actionLabels.put(SearchAction.SA_PROMO_CODE, "promo code");
        actionLabels.put(SearchAction.SA_RESET_DATA, "reset data");
    }

    /**
     * Restores saved state first so the toolbar, tutorial layout and adapters see it, then builds
     * the category list and starts the asynchronous word load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView so that the inflated layout uses it.
        AppUtils.applyLocale(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_search);

        if (savedInstanceState != null) {
            query = savedInstanceState.getString("si2");
            tutorialShown = savedInstanceState.getBoolean("si3", false);
            actionPending = savedInstanceState.getBoolean("si4", false);

            restoring = true;
        } else {
            query = "";
            restoring = false;
            tutorialShown = false;
            actionPending = false;
        }

        handler = new Handler();

        soundPlayer = null;

        // Any saved bundle, even one holding an empty query, counts as a relaunch and disables the
        // automatic keyboard.
        firstLaunch = savedInstanceState == null;

        // get available levels for the user
        availableLevels = AppComponents.getInstance().letterStatistics.getAvailableLevels();
        // Mutates the list returned by letter statistics, so that object gains a 0 entry each time
        // the screen is created.
        availableLevels.add(0);

        enabledLevels = new ArrayList<>();

        ResourceLoader2.LoadResult loadResult = AppComponents.getInstance().resourceLoader.getResult();

        if (loadResult != null) {
            for (int level = 1; level <= 3; level++) {
                if (loadResult.isLevelAvailable(level)) {
                    enabledLevels.add(level);
                }
            }
        }

        setupToolbar();

        rootLayout = findViewById(R.id.root_layout);
        loadingLayout = findViewById(R.id.loading_layout);

        View tutorialLayout = findViewById(R.id.layout_tutorial);

        // Keeps the tutorial overlay visible after recreation if it was showing when the state was
        // saved.
        if (tutorialShown) {
            tutorialLayout.setVisibility(View.VISIBLE);
        }

        CategoryLoader2 categoryLoader2 = AppComponents.getInstance().loaders.categoryLoader;

        // Without a category loader there is nothing to list, so the screen closes as cancelled;
        // setTitle below still runs after finish.
        if (categoryLoader2 == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            CategoryLoader2.CategoryImageLoader imageLoader = categoryLoader2.loader;

            // Both lists are copied into new ArrayLists so that sorting does not reorder the
            // loader's own lists.
            ArrayList<SnapshotEntry> categories = new ArrayList<>(imageLoader.getFilteredItems(0, 1, false));
            List<SnapshotEntry> allWords = new ArrayList<>(imageLoader.getFilteredItems(0, 2, false));

            cs_rv = (SearchCatRecyclerView) findViewById(R.id.search_category_rv);

            SearchCatLayoutManager layoutManager = new SearchCatLayoutManager(this);
            // The third argument is true only on a fresh start, not on recreation.
            catAdapter = new RecyclerAdapter(this, this, !restoring);

            RecyclerView.ItemAnimator itemAnimator = new SearchItemAnimator();
            itemAnimator.setAddDuration(700L);
            itemAnimator.setRemoveDuration(500L);

            cs_rv.setItemAnimator(itemAnimator);
            cs_rv.setLayoutManager(layoutManager);

            cs_rv.setAdapter(catAdapter);
            cs_rv.setSCScrollListener(this);

            SearchResultComparator comparator = new SearchResultComparator(this);

            // Both lists use one comparator so the category view and word view share an order,
            // which scrollToWord relies on to match them.
            Collections.sort(categories, comparator);
            Collections.sort(allWords, comparator);

            catAdapter.setItems(categories, allWords, true);

            words = new ArrayList<>();

            // Words for which AppUtils.isAboveThreshold returns true stay in allWords for the
            // category adapter but are left out of the word list.
            for (SnapshotEntry word : allWords) {
                if (!AppUtils.isAboveThreshold(word.key)) {
                    words.add(word);
                }
            }

            // Loads the word data in the background with this activity as the callback; onLoaded
            // builds the word view and swaps out the loading layout.
            TaskScheduler.load(this, words, 3, 3);

            // Content stays hidden behind the loading layout until onLoaded reverses both
            // visibilities.
            rootLayout.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);

            // Holding focus on the category list keeps the search field unfocused, so the keyboard
            // does not open by itself.
            cs_rv.requestFocus();
        }

        setTitle(getString(R.string.menu_search));
    }

    /**
     * Installs the toolbar and wires the search field's text, clear and editor listeners, then
     * fills in the hint and the current query; it is called again when the search menu item is
     * picked.
     */
    public final void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar); //Add Toolbar to the activity
        supportInvalidateOptionsMenu();//This will trigger call of your activities onCreateOptionsMenu

        // Without a support action bar the search field is never looked up, leaving searchField
        // null; hideKeyboard and startTutorial check for that.
        if (getSupportActionBar() == null) {
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        View view_tmp = toolbar.findViewById(R.id.rl_top);

        if (view_tmp.getVisibility() == View.GONE) {
            view_tmp.setVisibility(View.VISIBLE);
        }

        searchField = (ClearableEditText) view_tmp.findViewById(R.id.searchATV);
        searchField.addTextChangedListener(new SearchTextWatcher(this));
        searchField.setOnClearListener(new SearchClearListener(this));
        searchField.setOnEditorActionListener(new SearchEditorActionListener(this));

        List<LanguageInfo> languages = AppComponents.getInstance().languageData.languages;
        LanguageInfo langInfo = AppUtils.findLanguage(languages, AppComponents.getInstance().preferences.getNativeLanguage());
        // The hint pairs the user's native language with Finnish, which is looked up by the fixed
        // code "fi".
        LanguageInfo learningLangInfo = AppUtils.findLanguage(languages, "fi");

        searchField.updateHint(langInfo, learningLangInfo);
        // Putting the restored query back into the field lets the user see the filter that
        // applyQuery reapplies in onLoaded.
        searchField.setText(query);
    }

    /**
     * Only these three values survive recreation; lists and adapters are rebuilt in onCreate and
     * onLoaded.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("si2", query);
        outState.putBoolean("si3", tutorialShown);
        outState.putBoolean("si4", actionPending);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation finishes through StringUtils with result -1 and then falls through
                // to the superclass handler.
                StringUtils.finishWithResult(this, -1, this);

                break;
            case R.id.menu_search:

                setupToolbar();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        AppUtils.presentActivityAd(this);
    }

    /**
     * Drops pending work on the field handler so its runnables cannot run against a stopped
     * screen.
     */
    @Override
    public void onStop() {
        super.onStop();

        AppUtils.prepareActivityAd(this);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Builds the word list once background loading ends, shows the content and then replays any
     * restored query and scroll position.
     */
    @Override
    public void onLoaded(List<SnapshotEntry> allWords, SparseIntArray allIndices) {
        List<SnapshotEntry> words = this.words;

        sw_rv = (SearchWordsRecyclerView) findViewById(R.id.search_words_rv);
        wordsLayoutManager = new SearchWordsLayoutManager(this);

        // The adapter gets both the filtered word list and the full list from the loader, together
        // with the two level lists from onCreate.
        wordsAdapter = new SearchWordsAdapter(this, this,

            words, allWords, availableLevels, enabledLevels);

        // Rows are recycled on detach, and auto-measure is turned off for this layout manager
        // since the view is set to a fixed size.
        wordsLayoutManager.setRecycleChildrenOnDetach(true);
        wordsLayoutManager.setAutoMeasureEnabled(false);

        sw_rv.setHasFixedSize(true);
        sw_rv.setLayoutManager(wordsLayoutManager);
        sw_rv.setAdapter(wordsAdapter);
        sw_rv.setSWScrollListener(this);

        loadingLayout.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);

        // The filter must run after the adapter exists, because applyQuery returns early when
        // wordsAdapter is null.
        if (!(query == null || query.isEmpty())) {
            applyQuery(query);
        }

        // Scroll restoration runs after filtering so it applies to the filtered rows.
        sw_rv.restoreScrollPosition();

        // AfterLoadRunnable is posted instead of run directly, so it executes after this layout
        // pass; it goes through a fresh Handler, which onStop does not clear.
        new Handler().post(new AfterLoadRunnable(this));
    }

    @Override
    public void onError(Exception ex) {

    }

    @Override
    public void onCode(int code) {

    }

    public void onCleared() {

    }

    @Override
    public void onScrolled3(int dx, int dy) {

    }

    public void onIdle(int position) {

    }

    @Override
    public void onScrolled2(int dx, int dy) {

    }

    /**
     * When the word list comes to rest, rebuilds the set of expanded rows and moves the category
     * list to match the first visible word.
     */
    @Override
    public void onScrollStateChanged3(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            SearchWordsAdapter adapter = wordsAdapter;

            // Only rows currently attached are checked, so an expanded row that was scrolled off
            // screen drops out of selectedIds.
            adapter.selectedIds.clear();

            int i = 0;

            // A null child is skipped without reading its view holder.
            while (i < adapter.recyclerView.getChildCount()) {

                if (adapter.recyclerView.getChildAt(i) == null) {
                    i++;

                    continue;
                }

                SearchWordsAdapter.WordViewHolder vh = (SearchWordsAdapter.WordViewHolder)
                    adapter.recyclerView.getChildViewHolder(
                        adapter.recyclerView.getChildAt(i));

                if (vh != null && vh.item != null && vh.expanded) {
                    adapter.selectedIds.add(vh.item.key);
                }

                i++;
            }

            // scrollToWord returns a negative index when the word has no place in the category
            // list, and then no follow-up is scheduled.
            int idx = cs_rv.scrollToWord(sw_rv.getFirstVisibleWord());

            if (idx >= 0) {
                // The 150 ms delay lets the category list settle before ScrollToWordRunnable acts
                // on index idx.
                new Handler().postDelayed(new ScrollToWordRunnable(this, idx), 150);
            }
        }

        // Any scroll state change, idle or not, closes the keyboard.
        hideKeyboard();
    }

    @Override
    public void onScrollStateChanged2(int state) {
        hideKeyboard();
    }

    /**
     * Maps ids 1, 2 and 3 to difficulty names and shows a locked-level message that includes the
     * name; the cancel button carries id 1, which handleMenuAction maps to opening the store.
     */
    @Override
    public void onCategorySelected(int id) {
        int titleId = 0;

        switch (id) {
            case 1:

                titleId = R.string.udiff_beginner;

                break;
            case 2:

                titleId = R.string.udiff_inter;

                break;
            case 3:

                titleId = R.string.udiff_advanced;

                break;
        }

        String title = getString(titleId);

        Locale locale = AppUtils.getCurrentLocale();
        // The chosen difficulty name is formatted into both the title and the body with the app's
        // current locale.
        String titleTxt = String.format(locale, getString(R.string.search_diff_locked_title), title);
        String contentTxt = String.format(locale, getString(R.string.search_diff_locked_content), title);

        MessageDialogFragment msgFragment = MessageDialogFragment.show(this,

            MessageDialogFragment.MessageType.MDT_MESSAGE,

            titleTxt, contentTxt, 0);

        msgFragment.setCancelButton(getResources().getString(R.string.store_go_to), 1);
    }

    /**
     * Jumps the word list to the row for a word picked in the category list; it does nothing when
     * the word is not in the visible, filtered rows.
     */
    @Override
    public void onCategoryWordSelected(SnapshotEntry item, boolean selected) {
        if (item != null && selected) {
            SearchWordsAdapter adapter = wordsAdapter;
            // positionToGroup is searched by value: indexOfValue finds the item key, and keyAt
            // returns its group key; with {12: 305} and item.key 305, the group key is 12.
            SparseIntArray keyMap = adapter.positionToGroup;
            int valueIndex = keyMap.indexOfValue(item.key);
            int key = valueIndex >= 0 ? keyMap.keyAt(valueIndex) : -1;
            int position;

            if (key >= 0) {
                // The group key is then located in visibleIndices; with visibleIndices [4, 12,
                // 20], group 12 is adapter position 1, and a filtered-out group gives -1.
                position = adapter.visibleIndices.indexOf(key);
            } else {
                position = -1;
            }

            if (position >= 0) {
                // collapse all visible expanded words before jumping
                SearchWordsAdapter visibleAdapter = wordsAdapter;

                for (int i = 0; i < visibleAdapter.recyclerView.getChildCount(); i++) {
                    if (visibleAdapter.recyclerView.getChildAt(i) != null) {
                        SearchWordsAdapter.WordViewHolder vh = (SearchWordsAdapter.WordViewHolder)
                            visibleAdapter.recyclerView.getChildViewHolder(
                                visibleAdapter.recyclerView.getChildAt(i));

                        if (vh != null && vh.item != null && vh.expanded) {
                            vh.setExpanded(false, false);
                        }
                    }
                }

                // Offset 0 aligns the chosen row with the top edge of the list.
                wordsLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }

        hideKeyboard();
    }

    /**
     * Category and word images both come from the shared category loader.
     */
    @Override
    public void loadImage(ISImageView iv, int id) {
        AppComponents.getInstance().loaders.categoryLoader.loader.loadImage(id, iv);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setTutorialActive(boolean on) {
        tutorialShown = on;

        AppUtils.setContentEnabled(this, true);
    }

    /**
     * Re-enables the content and, once no search tutorial steps remain, offers the keyboard on the
     * search field.
     */
    @Override
    public void onTutorialHidden() {
        tutorialShown = false;

        AppUtils.setContentEnabled(this, true);

        // The keyboard is held back while more tutorial steps are queued so it does not cover
        // them.
        if (!AppComponents.getInstance().tutorialManager.hasPending(TutorialManager.TutorialScreen.AT_SEARCH)) {
            showSoftKeyboard(searchField);
        }
    }

    /**
     * While the tutorial is up, back moves to the next tutorial step; otherwise the activity
     * closes with the custom transition.
     */
    @Override
    public void onBackPressed() {
        if (tutorialShown) {
            AppComponents.getInstance().tutorialManager.onNextStep();

            return;
        }

        super.onBackPressed();

        AppUtils.overrideOpenTransition(this);
    }

    /**
     * Opens the vocabulary game for the chosen word's category with request code 1; the
     * focused-word id is added only for a real key, not -1.
     */
    @Override
    public void onItemChanged(SnapshotEntry item, int categoryId) {
        int parentId = item.parentId;
        int key = item.key;

        GameData.GameType type = GameData.GameType.GAMETYPE_VOCABULARY;

        // Clearing the query here means state saved while the game is open will not bring back the
        // old filter.
        query = "";

        Intent intent = new Intent(SearchActivity.this, GameLSActivity.class);

        intent.putExtra("gType", type.ordinal());
        intent.putExtra("scID", parentId);
        intent.putExtra("cID", categoryId);

        if (key != -1) {
            intent.putExtra("fwID", key);
        }

        startActivityForResult(intent, 1);
    }

    /**
     * Toggles the item in the favorites list kept by the category loader.
     */
    @Override
    public void onItemClick(SnapshotEntry item) {
        AppComponents.getInstance().categoryLoader.favorites.updateFavorite(null, item);
    }

    /**
     * Checks whether the query names a maintenance action and opens its dialog, then filters the
     * word list and syncs the category list to the rows left visible.
     */
    public void applyQuery(String query) {
        SearchAction action = null;

        // An empty or null query matches no action; the match needs the whole label, so "reset"
        // alone does not match.
        if (!(query == null || query.isEmpty())) {
            SearchAction[] values = SearchAction.values();

            for (SearchAction value : values) {
                String label = actionLabels.get(value);

                if (label.toLowerCase().equals(query.toLowerCase())) {
                    action = value;

                    break;
                }
            }
        }

        // The action dialog opens even before the word list exists, since this check comes before
        // the adapter null test.
        if (action != null) {
            showActionDialog(action);
        }

        SearchWordsAdapter adapter = wordsAdapter;

        // Before onLoaded the query is neither stored nor applied here; onCreate has already put
        // it into the query field.
        if (adapter == null) {
            return;
        }

        this.query = query;

        adapter.filter(query);

        // The category list receives the rows that remain after filtering, so both lists show the
        // same words.
        catAdapter.updateWords(wordsAdapter.visibleItems);
    }

    /**
     * Plays the expanded word's sound on the shared SoundPlayer3, replacing any playback still
     * running.
     */
    @Override
    public void onItemExpanded(SnapshotEntry item, boolean fromSoundButton) {
        // The row's sound button always plays; a row that unfolds plays only with sound enabled.
        if (!fromSoundButton && !AppComponents.getInstance().preferences.isSoundEnabled()) {
            return;
        }

        MediaResource fx = AppComponents.getInstance().dataLoader.getSource(GameData.MediaType.SOUND);

        // The player is created on first use and released in onDestroy.
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer3();
        }

        SoundPlayer3 player = soundPlayer;
        int key = item.key;

        // stop the sound that is still playing
        SoundPlayer3.PlayTask previousTask = player.playTask;

        if (previousTask != null) {
            try {
                // The old task is flagged inactive before it is cancelled, and any exception from
                // the cancel is ignored so it cannot stop the new sound.
                previousTask.active = false;
                previousTask.cancel(true);
            } catch (Exception ignored) {
            }
        }

        // A new PlayTask is made for each sound, since a finished or cancelled task cannot be run
        // again.
        player.playTask = player.new PlayTask(this, fx);

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        player.playTask.execute(new SoundPlayer3.SoundRequest[]{player.new SoundRequest(key, 1.0F, audioManager)});
    }

    /**
     * Tags the search field and the second visible word row as tutorial targets, queues one step
     * for each in that order, and starts the tutorial after a delay; it must run after onLoaded,
     * because sw_rv is null before that.
     */
    public static void startTutorial(SearchActivity activity) {
        if (activity.searchField != null) {
            activity.searchField.setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_SEARCH_SEARCH);
        }

        // Index 1 is the second attached child; if fewer rows exist the item step is still queued
        // but no view carries its tag.
        View container = activity.sw_rv.getChildAt(1);

        if (container != null) {
            container.setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_SEARCH_ITEM);

            container.setOnClickListener(new HeaderClickListener(activity, container));
        }

        AppComponents.getInstance().tutorialManager.queueTutorial(activity,

            TutorialManager.TutorialScreen.AT_SEARCH,

            TutorialManager.ViewTag.VT_SEARCH_SEARCH);

        AppComponents.getInstance().tutorialManager.queueTutorial(activity,

            TutorialManager.TutorialScreen.AT_SEARCH,

            TutorialManager.ViewTag.VT_SEARCH_ITEM);

        // The fourth argument is true only when the tutorial is not already showing, so a restored
        // tutorial is not started a second time.
        AppUtils.postDelayedStart(activity, TutorialManager.TutorialScreen.AT_SEARCH,
            activity, !activity.tutorialShown, false);

        // Content is disabled while steps are pending, and onTutorialHidden enables it again.
        if (AppComponents.getInstance().tutorialManager.hasPending(TutorialManager.TutorialScreen.AT_SEARCH)) {
            AppUtils.setContentEnabled(activity, false);
        }
    }

    /**
     * Frees the sound player, which keeps the playback resources, when the activity goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
    }

    /**
     * A dialog has closed, so the pending flag is lifted and the chosen id is handed to
     * ShowCategoryRunnable on the next loop pass.
     */
    @Override
    public void onResult(int id) {
        actionPending = false;

        new Handler().post(new ShowCategoryRunnable(this, id));
    }

    /**
     * Opens the confirmation dialog for an action; the ids 3, 4 and 7 sent with the yes button
     * match the positions in handleMenuAction that run the same performAction case.
     */
    public void showActionDialog(SearchAction action) {
        // While a dialog result is pending, more matching queries open nothing, and this flag
        // survives recreation.
        if (actionPending) {
            return;
        }

        String titleTxt;
        String contentTxt;
        MessageDialogFragment msgFragment;

        switch (action) {
            case SA_DELETE_MEDIAFILES:
                actionPending = true;

                titleTxt = getString(R.string.so_request_mf_title);
                contentTxt = getString(R.string.so_request_mf_body);

                // The "no" button carries id 0, which handleMenuAction does not act on.
                msgFragment = MessageDialogFragment.show(this,

                    MessageDialogFragment.MessageType.MDT_MESSAGE, titleTxt,
                    contentTxt, 3);

                msgFragment.setCancelButton(getString(R.string.dialog_no), 0);
                msgFragment.setOkText(getString(R.string.dialog_yes));

                break;
            case SA_DELETE_DATABASE:
                actionPending = true;

                titleTxt = getString(R.string.so_request_db_title);
                contentTxt = getString(R.string.so_request_db_body);

                msgFragment = MessageDialogFragment.show(this,

                    MessageDialogFragment.MessageType.MDT_MESSAGE, titleTxt,
                    contentTxt, 4);

                msgFragment.setCancelButton(getString(R.string.dialog_no), 0);
                msgFragment.setOkText(getString(R.string.dialog_yes));

                break;
            case SA_PROMO_CODE:
                // The promo dialog does not set actionPending; it opens only when no fragment
                // tagged "MDFragment" is present.
                boolean isVisible = getSupportFragmentManager().findFragmentByTag("MDFragment") != null;

                if (!isVisible) {
                    PromoCodeDialog.showDialog(this);
                }
                break;
            case SA_RESET_DATA:
                actionPending = true;

                titleTxt = getString(R.string.so_request_mf_title);
                contentTxt = getString(R.string.so_request_mf_body);

                msgFragment = MessageDialogFragment.show(this,

                    MessageDialogFragment.MessageType.MDT_MESSAGE, titleTxt,
                    contentTxt, 7);

                msgFragment.setCancelButton(getString(R.string.dialog_no), 0);
                msgFragment.setOkText(getString(R.string.dialog_yes));

                break;
        }
    }

    /**
     * Carries out a confirmed maintenance action and then reports success or failure in a message
     * dialog with id 2.
     */
    public final void performAction(SearchAction action) {
        String titleTxt;
        String contentTxt;

        switch (action) {
            case SA_DELETE_MEDIAFILES:


                // Once a delete fails or throws, the flag stays false and later files are left in
                // place; files that do not exist do not count as failures.
                boolean allExists = true;
                ResourceLoader2.LoadResult loadResult = AppComponents.getInstance().resourceLoader.getResult();

                if (loadResult != null) {
                    List<String> files = loadResult.allNames;
                    int size = files == null ? 0 : files.size();

                    for (int i = 0; i < size; i++) {
                        String imagePath = loadResult.getAllNameAt(i);
                        File file = new File(imagePath);

                        if (file.exists()) {
                            try {
                                // Only the first failure is recorded, because no delete is
                                // attempted while allExists is false.
                                if (allExists) {
                                    allExists = file.delete();
                                }
                            } catch (SecurityException se) {
                                Log.e("SearchActivity", se.getMessage());

                                allExists = false;
                            }
                        }
                    }
                }

                // The result dialog shows with the pending flag set, so action queries stay
                // blocked until onResult clears it.
                actionPending = true;

                if (allExists) {
                    titleTxt = getString(R.string.so_success_mf_title);
                    contentTxt = getString(R.string.so_success_mf_body);

                    MessageDialogFragment.show(this,

                        MessageDialogFragment.MessageType.MDT_MESSAGE,

                        titleTxt, contentTxt, 2);
                } else {
                    titleTxt = getString(R.string.so_error_mf_title);
                    contentTxt = getString(R.string.so_error_mf_body);

                    MessageDialogFragment.show(this,

                        MessageDialogFragment.MessageType.MDT_ERROR,

                        titleTxt, contentTxt, 2);
                }

                break;
            case SA_DELETE_DATABASE:
                MediaDatabase database = MediaDatabase.getInstance(getApplicationContext());

                // Success depends only on whether copyDatabaseFromAssets returns true.
                if (database.copyDatabaseFromAssets()) {
                    titleTxt = getString(R.string.so_success_db_title);
                    contentTxt = getString(R.string.so_success_db_body);

                    MessageDialogFragment.show(this,

                        MessageDialogFragment.MessageType.MDT_MESSAGE,

                        titleTxt, contentTxt, 2);
                } else {
                    titleTxt = getString(R.string.so_error_db_title);
                    contentTxt = getString(R.string.so_error_db_body);

                    MessageDialogFragment.show(this,

                        MessageDialogFragment.MessageType.MDT_ERROR,

                        titleTxt, contentTxt, 2);
                }

                break;
            case SA_RESET_DATA:
                // Unlike media deletion, this case tries every file, ignores failures and null
                // paths, and reports only the outcome of the database copy.
                actionPending = true;

                ResourceLoader2.LoadResult loadResult2 = AppComponents.getInstance().resourceLoader.getResult();

                if (loadResult2 != null) {
                    List<String> files2 = loadResult2.allNames;
                    int size = files2 == null ? 0 : files2.size();

                    for (int i = 0; i < size; i++) {
                        String imagePath = loadResult2.getAllNameAt(i);

                        if (imagePath != null) {
                            final File file = new File(imagePath);

                            if (file.exists()) {
                                try {
                                    file.delete();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }

                if (MediaDatabase.getInstance(getApplicationContext()).copyDatabaseFromAssets()) {
                    titleTxt = getString(R.string.so_success_mf_title);
                    contentTxt = getString(R.string.so_success_mf_body);

                    MessageDialogFragment.show(this,

                        MessageDialogFragment.MessageType.MDT_MESSAGE,

                        titleTxt, contentTxt, 2);
                } else {
                    titleTxt = getString(R.string.so_error_mf_title);
                    contentTxt = getString(R.string.so_error_mf_body);

                    MessageDialogFragment.show(this,

                        MessageDialogFragment.MessageType.MDT_ERROR,

                        titleTxt, contentTxt, 2);
                }

                break;
        }
    }

    /**
     * Shows a message for the promo result, persists any unlock and schedules the matching screen
     * refresh; the dialog id is 5 after an unlock of levels, 6 after ad removal and -1 otherwise.
     */
    @Override
    public void onPromoResult(PromoCodeDialog.PromoCodeResult result) {
        String mesage;
        int complete = -1;

        // Branches on the enum's ordinal position, so reordering PromoCodeResult changes which
        // message and actions apply; ordinal 0 and anything above 6 show no dialog.
        switch (result.ordinal()) {
            case 1:
                mesage = getResources().getString(R.string.pc_invalid);
                break;
            case 2: {
                mesage = getResources().getString(R.string.pc_unlock_levels);

                UserPreferences preferences = AppComponents.getInstance().preferences;
                preferences.unlockLevelsUsed = true;
                // The flag is written under "ulu" with apply, which changes the in-memory
                // preferences at once and saves them to disk in the background.
                SharedPreferences.Editor editor = preferences.prefs.edit();
                editor.putBoolean("ulu", preferences.unlockLevelsUsed);
                editor.apply();

                // The refresh runs on the next loop pass, after this method and the dialog call
                // have returned.
                new Handler().post(new UnlockLevelsRefreshTask(this));
                complete = 5;
                break;
            }
            case 3:
                mesage = getResources().getString(R.string.pc_ads_removed);
                // Cases 3 and 4 both call setAcceptedRules(true); case 4 also unlocks levels like
                // case 2 but posts UnlockAllRefreshTask.
                AppComponents.getInstance().preferences.setAcceptedRules(true);
                new Handler().post(new RemoveAdsRefreshTask(this));
                complete = 6;
                break;
            case 4: {
                mesage = getResources().getString(R.string.pc_unlock_levels);

                AppComponents.getInstance().preferences.setAcceptedRules(true);

                UserPreferences preferences = AppComponents.getInstance().preferences;
                preferences.unlockLevelsUsed = true;
                SharedPreferences.Editor editor = preferences.prefs.edit();
                editor.putBoolean("ulu", preferences.unlockLevelsUsed);
                editor.apply();

                new Handler().post(new UnlockAllRefreshTask(this));
                complete = 5;
                break;
            }
            case 5:
                mesage = getString(R.string.error_no_internet);
                break;
            case 6:
                mesage = getResources().getString(R.string.pc_code_alredy_used);
                break;
            default:
                mesage = "";
                break;
        }
        // Cases that leave the message empty show no dialog.
        if (!mesage.isEmpty()) {
            MessageDialogFragment.show(this,

                MessageDialogFragment.MessageType.MDT_MESSAGE, "", mesage, complete);
        }
    }

    /**
     * Takes focus from the search field and hides the soft keyboard; cs_rv must be set, so this
     * cannot run after onCreate has finished the activity early.
     */
    public final void hideKeyboard() {
        if (searchField != null) {
            searchField.clearFocus();
        }

        // Moving focus to the category list keeps the search field from taking focus back and
        // reopening the keyboard.
        cs_rv.requestFocus();

        // hide the keyboard
        InputMethodManager inputManager = (InputMethodManager) this
            .getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View view = this.getCurrentFocus();

        // If nothing holds focus, the category list's window token is used, since
        // hideSoftInputFromWindow needs a token from this window.
        if (view == null) {
            view = cs_rv;
        }

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Only on a fresh launch does this focus the view and request the keyboard; after recreation
     * the keyboard stays closed.
     */
    public final void showSoftKeyboard(View view) {
        if (!firstLaunch) {
            return;
        }

        view.requestFocus();
        InputMethodManager imm =

            (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The static helpers in this class let other classes reach instance members through an
     * activity reference.
     */
    public static void handleMenuActionFor(SearchActivity activity, int position) {
        activity.handleMenuAction(position);
    }

    /**
     * Handles the ids set on dialog buttons: 1 opens the store with request code 15, 3, 4 and 7
     * run maintenance actions, and 2, 5 and 6 finish the screen with results 6, 13 and 14.
     */
    public final void handleMenuAction(int position) {
        // Any other position, including the 0 on "no" buttons and the -1 from promo results, does
        // nothing.
        if (position == 1) {
            Intent store = new Intent(this, StoreActivity.class);

            store.putExtra("pSource", GameData.AdPlacement.DIALOG);

            this.startActivityForResult(store, 15);
        } else if (position == 2) {
            StringUtils.finishWithResult(this, 6, this);
        } else if (position == 3) {
            performAction(SearchActivity.SearchAction.SA_DELETE_MEDIAFILES);
        } else if (position == 4) {
            performAction(SearchActivity.SearchAction.SA_DELETE_DATABASE);
        } else if (position == 5) {
            StringUtils.finishWithResult(this, 13, this);
        } else if (position == 6) {
            StringUtils.finishWithResult(this, 14, this);
        } else if (position == 7) {
            performAction(SearchActivity.SearchAction.SA_RESET_DATA);
        }
    }

    public static void showSoftKeyboardFor(SearchActivity sa, View view) {
        sa.showSoftKeyboard(view);
    }

    public static ClearableEditText getSearchField(SearchActivity sa) {
        return sa.searchField;
    }

    public static RecyclerAdapter getCategoryAdapter(SearchActivity sa) {
        return sa.catAdapter;
    }

    public static void hideKeyboardFor(SearchActivity sa) {
        sa.hideKeyboard();
    }
}
