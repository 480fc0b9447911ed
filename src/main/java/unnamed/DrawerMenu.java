/*
 * Builds and drives the navigation drawer: a tree of MenuItemNode rows keyed by id, a header with
 * level progress and game sign-in controls, and footer follow and promote bars. attachToDrawer
 * binds the footer and registers this object as the drawer listener. attachAdapter builds the tree
 * through populateMenu and hands it to DrawerListAdapter, and setupHeader inflates the header and
 * reattaches the adapter. createRowView binds each row by its node id, and handleTagClick turns a
 * tapped view's integer tag into a node for onMenuItemSelected. Opening and closing the drawer
 * refresh the header and footer, reset the adapter to the root and compare the cached user key.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvotix.base.MainActivity;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the header and footer views as fields so the refresh methods can update them later; most
 * refresh methods check the views they need for null, since these are bound only once setupHeader
 * or attachToDrawer has run.
 */
public class DrawerMenu extends DrawerMenuController {

    /**
     * Static and weak, so it can outlive one instance without keeping the inflated header alive;
     * setupHeader rebinds its fields from it whenever the reference still resolves.
     */
    public static WeakReference<View> headerView;
    /**
     * Maps item id to its node; populateMenu rebuilds it empty and addLevelItem fills it.
     * getItemAt and createRowView read it, using their index argument as the id key.
     */
    public SparseArray<MenuItemNode> itemsById;
    /**
     * User key taken when the drawer opens; onDrawerClosed compares it with the current key to
     * detect a change of user.
     */
    public String cachedUserKey;
    public View topLayout;
    public View topShadow;
    public View followLayout;
    public View promoteLayout;
    public TextView promoteText;
    public TextView followText;
    public TextView topProgressText;
    public ProgressBar topProgressBar;
    public ImageView topProgressImage;
    public ImageView backgroundImage;
    /**
     * Icon of the support row from the latest createRowView bind of id 32, held weakly since the
     * row view may be recycled or dropped.
     */
    public WeakReference<ImageView> supportIconRef;

    public TextView accountText;
    public View signInLayout;
    public View signOutLayout;
    public View signOutView;

    public TextView logInText;
    public TextView logOutText;
    public ImageView syncButton;
    public ImageView gpsImage;
    public ImageView achievementsImage;

    public DrawerMenu(Context context, DrawerCallbacks callbacksRef) {
        super(context, callbacksRef);
    }

    /**
     * The argument is used as an item id, not a list position: the lookup goes by the ids given in
     * populateMenu, and an id that was never registered yields null.
     */
    @Override
    public MenuItemNode getItemAt(int index) {
        return itemsById.get(index);
    }

    /**
     * Recomputes the promote bar. It is hidden when the portrait_only resource is true on a
     * tablet, or whenever the app is free; a paid build on a phone shows it. The follow bar is
     * always hidden here, so a caller that wants it must call showFollowLayout afterwards.
     */
    public final void refreshPromoteVisibility() {
        boolean disableFollow = context.getResources().getBoolean(R.bool.portrait_only);
        boolean isTablet = AppUtils.isTablet(context);
        int visibility = View.VISIBLE;
        if (disableFollow && isTablet) {
            visibility = View.GONE;
        }

        hideFollowLayout();

        boolean isFree = AppUtils.isFree(context);
        int pvisibility = isFree ? View.GONE : visibility;
        if (promoteLayout != null) {
            promoteLayout.setVisibility(pvisibility);
        }
    }

    /**
     * Shows the progress header only while the adapter's current menu is the root or the level
     * menu. On any other menu it hides the header and returns before the progress and sign-in
     * parts run. With no adapter yet, header visibility is left alone and the rest still runs.
     */
    public final void refreshTopSection() {
        if (adapter != null) {
            int rootTag = adapter.current.id;
            // The header is shown only on the root menu (0) and the level menu (18)
            if (rootTag == 0 || rootTag == 18) {
                if (topLayout != null && topShadow != null) {
                    topLayout.setVisibility(View.VISIBLE);
                    topShadow.setVisibility(View.VISIBLE);
                }
            } else {
                if (topLayout != null && topShadow != null) {
                    topLayout.setVisibility(View.GONE);
                    topShadow.setVisibility(View.GONE);
                }
                return;
            }
        }

        // setupHeader binds the three progress views together, so checking the bar alone stands
        // for all three.
        if (topProgressBar != null) {
            // The completed-letter count for the current difficulty is used both as the text and
            // as the bar's progress.
            int level = AppComponents.getInstance().preferences.getDifficulty();
            int completedLevels = AppComponents.getInstance().letterStatistics.getLetterCount(level);
            topProgressText.setText(String.format(AppUtils.getCurrentLocale(), "%d", completedLevels));

            // The maximum is GameData.BUFFER_SIZE, the same size that bindLevelCount prints after
            // the slash.
            topProgressBar.setMax(GameData.BUFFER_SIZE);
            topProgressBar.setProgress(completedLevels);

            // Indexed directly by difficulty, so the difficulty must be 0 to 3; index 0 holds 0
            // rather than a drawable.
            int[] icons = {0, R.drawable.nd_top_beg, R.drawable.nd_top_int, R.drawable.nd_top_adv};
            topProgressImage.setImageResource(icons[level]);
        }

        // The sign-in area is redrawn on each refresh from the sign-in manager's current state.
        updateGpsState(AppComponents.getInstance().signInManager.state);
    }

    /**
     * Binds one of the three level rows, with level 1 to 3 matching the beginner, intermediate and
     * advanced preference checks below. The switch is shown and the row is tappable only when the
     * loader has a result, that result reports the level available, and the statistics list also
     * contains it. Otherwise the switch is hidden and the row's click handling removed.
     */
    public final void bindLevelRow(View view, int level) {
        boolean isLevelOn = false;
        // When the preference is absent the value is -1, which matches no level, so no row gets
        // the pause icon.
        int levelGoal = Integer.valueOf(AppComponents.getInstance().preferences.prefs.getInt("current_downloaded_level", -1));

        switch (level) {
            case 1:
                isLevelOn = AppComponents.getInstance().preferences.isBeginnerLevelSelected();
                break;
            case 2:
                isLevelOn = AppComponents.getInstance().preferences.isIntermediateLevelSelected();
                break;
            case 3:
                isLevelOn = AppComponents.getInstance().preferences.isAdvancedLevelSelected();
                break;
        }

        final ResourceLoader2.LoadResult levelResource = AppComponents.getInstance().resourceLoader.getResult();
        ArrayList<Integer> availableLevels = AppComponents.getInstance().letterStatistics.getAvailableLevels();

        TextView tvItem = (TextView) view.findViewById(R.id.tv_item);
        ImageView ivItem = (ImageView) view.findViewById(R.id.iv_item);
        SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.level_drawer_switch_1);
        if (levelResource != null && levelResource.isLevelAvailable(level) && availableLevels.contains(level)) {
            switchCompat.setVisibility(View.VISIBLE);
            // The listener is cleared before setChecked so that applying the stored state to a
            // recycled row does not fire a LevelSwitchListener; the new listener is attached only
            // after.
            switchCompat.setOnCheckedChangeListener(null);
            switchCompat.setChecked(isLevelOn);
            switchCompat.setOnCheckedChangeListener(new LevelSwitchListener(this, level));
            view.setBackground(ContextCompat.getDrawable(context, R.drawable.selector_lv));
            // A tap anywhere on the row goes to LevelRowClickListener, which is given this row's
            // switch.
            view.setOnClickListener(new LevelRowClickListener(this,switchCompat));
        } else {
            switchCompat.setOnCheckedChangeListener(null);
            switchCompat.setVisibility(View.GONE);
            view.setOnClickListener(null);
            view.setClickable(false);
        }

        tvItem.setTextColor(AppUtils.getColorCompat(context, R.color.textColorDark));
        ivItem.setImageResource(getLevelIcon(level, availableLevels.contains(level)));


        ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next_item);

        // Trailing icon: a lock when statistics lack the level. Otherwise, when the loader has no
        // result or lacks the level, the icon is pause if this level equals the stored
        // downloaded-level value and start if not. When both sources have the level, the icon is
        // not touched here.
        if (!availableLevels.contains(level)) {
            ivNext.setImageResource(R.drawable.search_lock);
            ivNext.setVisibility(View.VISIBLE);
        } else if (levelResource == null || !levelResource.isLevelAvailable(level)) {

            ivNext.setVisibility(View.VISIBLE);
            if (levelGoal == level) {
                ivNext.setImageResource(R.drawable.pause);
            } else {
                ivNext.setImageResource(R.drawable.start);
            }
        }
        // Level rows show the extra word-count line, undoing the GONE that createRowView applies
        // just before its per-id binding.
        setAdditionalText(view,View.VISIBLE, level);

    }

    /**
     * Syncs the sound row with the stored flag; createRowView calls it for id 11, and
     * onMenuItemSelected calls it again after a toggle so the switch shows the new value at once.
     */
    public final void bindSoundSwitch(View view) {
        boolean sound = AppComponents.getInstance().preferences.isSoundEnabled();

        ImageView ivItem = (ImageView) view.findViewById(R.id.iv_item);
        SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.switch_item);
        TextView tvItem = (TextView) view.findViewById(R.id.tv_item);

        ivItem.setImageResource(R.drawable.ic_sound);
        switchCompat.setChecked(sound);
        // The title comes from the node registered under id 11 in itemsById.
        tvItem.setText(getItemAt(11).title);
    }

    public final String getLevelTitle() {
        return getString(R.string.nd_level);
    }

    /**
     * Builds a fresh root with id 0, the id refreshTopSection treats as the root menu, and fills
     * it before creating the adapter, so the adapter starts from the full tree. promoteText gets
     * its text inside populateMenu only if attachToDrawer has already found it.
     */
    public void attachAdapter(ListView mainList) {
        rootItem = new MenuItemNode(0, "", -1, MenuItemNode.ItemType.IT_DEFAULT);
        populateMenu(rootItem);

        adapter = new DrawerListAdapter(this,rootItem);
        mainList.setAdapter(adapter);
        refreshTopSection();
    }

    /**
     * Registers this object as the drawer listener and binds the footer views; the follow icons
     * below get integer tags 6 to 9, which handleTagClick switches on.
     */
    public void attachToDrawer(DrawerLayout drawerLayout) {
        drawerLayout.addDrawerListener(this);
        this.drawerLayout = drawerLayout;

        toggle.syncState();

        followLayout = drawerLayout.findViewById(R.id.layout_follow);

        // Same rule as refreshPromoteVisibility: hidden on tablets when portrait_only is true.
        boolean disableFollow = context.getResources().getBoolean(R.bool.portrait_only);
        boolean isTablet = AppUtils.isTablet(context);
        int visibility = View.VISIBLE;
        if (disableFollow && isTablet) {
            visibility = View.GONE;
        }

        // Any exception while finding the promote views is swallowed, leaving promoteLayout and
        // promoteText null, and their later uses check for null. Free builds never look these
        // views up.
        try {
            boolean isFree = AppUtils.isFree(context);
            if (!isFree) {
                promoteLayout = drawerLayout.findViewById(R.id.layout_promote_all_in_one);
                if (promoteLayout != null) {
                    promoteLayout.setVisibility(visibility);
                    promoteLayout.setOnClickListener(new OnClickCallback(this));
                    promoteText = (TextView) drawerLayout.findViewById(R.id.promote_all_in_one_text);
                }
            }
        } catch (Exception ex) {
        }


        // One forwarder serves all four icons; only the tag on each icon tells the clicks apart.
        ClickForwarder followItemClick = new ClickForwarder(this);

        ImageView tw = (ImageView) drawerLayout.findViewById(R.id.iv_twitter);
        tw.setTag(7);
        tw.setOnClickListener(followItemClick);

        ImageView gplus = (ImageView) drawerLayout.findViewById(R.id.iv_gplus);
        gplus.setTag(8);
        gplus.setOnClickListener(followItemClick);

        ImageView yt = (ImageView) drawerLayout.findViewById(R.id.iv_youtube);
        yt.setTag(9);
        yt.setOnClickListener(followItemClick);

        ImageView fb = (ImageView) drawerLayout.findViewById(R.id.iv_facebook);
        fb.setTag(6);
        fb.setOnClickListener(followItemClick);

        followText = (TextView) drawerLayout.findViewById(R.id.tv_follow);
        followText.setText(getString(R.string.menu_follow));
    }

    public void cacheUserKey() {
        cachedUserKey = AppUtils.getUserKey();
    }

    /**
     * Jumps the drawer straight into the level submenu. It searches only the root's direct
     * children for the first id 18, hides the promote bar and makes that node the adapter's root.
     * Nothing happens before attachAdapter has built the tree, with no adapter, or when no such
     * child exists.
     */
    public void openLevelMenu() {
        if (rootItem == null) {
            return;
        }
        List<MenuItemNode> children = rootItem.children;
        MenuItemNode keepPlayingTest = null;

        if (children != null) {
            for (MenuItemNode i : children) {
                if (i != null && i.id == 18) {
                    keepPlayingTest = i;
                    break;
                }
            }
        }

        if (keepPlayingTest != null && adapter != null) {
            hidePromoteLayout();
            adapter.setRoot(keepPlayingTest);
        }
    }

    /**
     * Id 11 (sound) is handled inline: the flag is flipped and the same row view rebound. Every
     * other id, including the nodes built by handleTagClick, goes to EventRunnable through a
     * Handler made on the calling thread, which therefore needs a Looper, as the UI thread has.
     */
    @Override
    public void onMenuItemSelected(final MenuItemNode item, final View view) {
        if (item.id == 11) {
            boolean sound = AppComponents.getInstance().preferences.isSoundEnabled();
            AppComponents.getInstance().preferences.setSound(!sound);

            bindSoundSwitch(view);
        } else {
            // Handle the selection on a later pass of the message loop
            Handler handler = new Handler();
            handler.post(new EventRunnable(this, item));

            // Ids 33 and 34 are the back rows of the level and app submenus; leaving a submenu
            // re-evaluates the promote bar at once, before the posted runnable runs.
            if(item.id==33 || item.id==34){
                refreshPromoteVisibility();
            }
        }
    }

    /**
     * Caching the key on open lets onDrawerClosed tell whether the user changed while the drawer
     * was showing. The callbacks object is held weakly and may already be gone.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        if (toggle != null) {
            toggle.onDrawerOpened(drawerView);
        }

        if (callbacksRef != null && callbacksRef.get() != null) {
            callbacksRef.get().onOpened();
        }

        cacheUserKey();
        refreshTopSection();
        hideFollowLayout();
    }

    /**
     * Resetting the adapter to the root first means the next opening starts at the top menu, and
     * refreshTopSection then sees the root id and shows the header.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        adapter.setRoot(rootItem);

        if (toggle != null) {
            toggle.onDrawerClosed(drawerView);
        }

        if (callbacksRef != null && callbacksRef.get() != null) {
            callbacksRef.get().onClosed();
        }

        refreshTopSection();
        hideFollowLayout();
        refreshPromoteVisibility();

        // A null cached key skips the check. A key that differs, ignoring case, restarts through
        // MainActivity, so the context must be that activity; a cached "abc" against a current
        // "ABC" causes no restart.
        if (cachedUserKey != null && !cachedUserKey.equalsIgnoreCase(AppUtils.getUserKey())) {
            ((MainActivity) context).restartPhaseTwo();
        }
    }

    /**
     * Builds the whole tree under the given node and resets itemsById, so calling it again drops
     * earlier registrations. The root gets level node 18 with back row 33 and level rows 19 to 21,
     * a store row 2 only in the Google store build, then statistics 37, settings 1, support 32 and
     * app node 17. App node 17 holds back row 34, more apps 4, rate 3, share 40 and about 12.
     * Separators go straight onto nodes and are not registered.
     */
    @Override
    public void populateMenu(MenuItemNode item) {

        itemsById = new SparseArray<>();

        MenuItemNode gameSetup = addLevelItem(18, getString(R.string.nd_level), R.drawable.levels, MenuItemNode.ItemType.IT_DEFAULT, item);

        MenuItemNode rootLevelNode = addItemRes(33, R.string.nd_select_level, R.drawable.ic_action_back_dark, MenuItemNode.ItemType.IT_BACK, gameSetup);
        // Back rows get INM_RETURN and leaf rows INM_STAY; the submenu parents 18 and 17 keep
        // their default mode.
        rootLevelNode.mode = MenuItemNode.ItemNavigationMode.INM_RETURN;

        String begginnerLevelTitle = getString(R.string.udiff_beginner);
        MenuItemNode begginerItem = addLevelRow(19, begginnerLevelTitle, getLevelIcon(1, true), gameSetup);
        begginerItem.mode = MenuItemNode.ItemNavigationMode.INM_STAY;

        gameSetup.addSeparator();

        String intermediateLevelTitle = context.getString(R.string.udiff_inter);
        UserPreferences userPreferences = AppComponents.getInstance().preferences;
        int daysLeft = userPreferences.getTrialDaysLeft();
        // A trial suffix is added only for users with no premium, no intermediate purchase, no
        // login and no Facebook like, and a positive trial count. With 3 days left the title
        // becomes the level name, a space, and days_remaining formatted with 3.
        if (!userPreferences.isPremium() && !userPreferences.isIntermediatePurchased() && !userPreferences.isUserLoggedIn() && !userPreferences.isFacebookLiked() && daysLeft > 0) {
            intermediateLevelTitle = new StringBuilder().append(intermediateLevelTitle).append(" ").append(String.format(context.getString(R.string.days_remaining), daysLeft)).toString();
        }
        MenuItemNode intermediateItem = addLevelRow(20, intermediateLevelTitle, getLevelIcon(2, true), gameSetup);
        intermediateItem.mode = MenuItemNode.ItemNavigationMode.INM_STAY;

        gameSetup.addSeparator();

        String advancedLevelTitle = context.getString(R.string.udiff_advanced);
        int daysLeftAdvanced = userPreferences.getAdFreeDaysLeft();
        // Unlike the intermediate row, this uses the ad-free day count and does not check
        // isFacebookLiked.
        if (!userPreferences.isPremium() && !userPreferences.isAdvancedPurchased() && !userPreferences.isUserLoggedIn() && daysLeftAdvanced > 0) {
            advancedLevelTitle = new StringBuilder().append(advancedLevelTitle).append(" ").append(String.format(context.getString(R.string.days_remaining), daysLeftAdvanced)).toString();
        }
        MenuItemNode advancedItem = addLevelRow(21, advancedLevelTitle, getLevelIcon(3, true), gameSetup);
        advancedItem.mode = MenuItemNode.ItemNavigationMode.INM_STAY;

        // Outside the P_GOOGLE store build, id 2 is never registered and no store row exists.
        if (AppConfig.store == AppConfig.StoreType.P_GOOGLE) {
            item.addSeparator();
            MenuItemNode premiumItem = addItemResDefault(2, R.string.nd_store, R.drawable.ic_premium, item);
            premiumItem.mode = MenuItemNode.ItemNavigationMode.INM_STAY;

        }

        item.addSeparator();
        MenuItemNode statItem = addItemResDefault(37, R.string.nd_statistics, R.drawable.ic_statistics, item);
        statItem.mode = MenuItemNode.ItemNavigationMode.INM_STAY;

        item.addSeparator();
        MenuItemNode settingItem = addItemResDefault(1, R.string.menu_settings, R.drawable.ic_settings, item);
        settingItem.mode = MenuItemNode.ItemNavigationMode.INM_STAY;


        item.addSeparator();
        MenuItemNode supportItem = addItemResDefault(32, R.string.menu_support, R.drawable.ic_support, item);
        supportItem.mode = MenuItemNode.ItemNavigationMode.INM_STAY;

        item.addSeparator();

        MenuItemNode appItem = addItemResDefault(17, R.string.nd_app, R.drawable.ic_app, item);

        MenuItemNode appRootItem = addItemRes(34, R.string.nd_app, R.drawable.ic_action_back_dark, MenuItemNode.ItemType.IT_BACK, appItem);
        appRootItem.mode = MenuItemNode.ItemNavigationMode.INM_RETURN;


        MenuItemNode otherAppsItem = addItemResDefault(4, R.string.menu_more_apps, R.drawable.icc_more_apps, appItem);
        otherAppsItem.mode = MenuItemNode.ItemNavigationMode.INM_STAY;

        appItem.addSeparator();

        MenuItemNode rateItem = addItemResDefault(3, R.string.menu_rate, R.drawable.ic_rate, appItem);
        rateItem.mode = MenuItemNode.ItemNavigationMode.INM_STAY;


        appItem.addSeparator();

        MenuItemNode shareItem = addItemResDefault(40, R.string.menu_share_item, R.drawable.share_w, appItem);
        shareItem.mode = MenuItemNode.ItemNavigationMode.INM_STAY;


        appItem.addSeparator();
        MenuItemNode aboutItem = addItemResDefault(12, R.string.menu_about, R.drawable.ic_about, appItem);
        aboutItem.mode = MenuItemNode.ItemNavigationMode.INM_STAY;

        // promoteText is non-null only when attachToDrawer ran first in a non-free build.
        if (promoteText != null) {
            promoteText.setText(context.getString(R.string.promote_all_in_one_bottom_text));
        }
    }

    /**
     * The adapter is detached before the header is added, since older ListView versions require
     * header views to be added before setAdapter, and it is reattached at the end. A header is
     * inflated and added only when the list has none, and it is not selectable.
     */
    public void setupHeader(ListView listView) {
        listView.setAdapter(null);

        if (listView.getHeaderViewsCount() == 0) {
            View tmpHeaderView = LayoutInflater.from(listView.getContext()).inflate(R.layout.nd_header, listView, false);
            listView.addHeaderView(tmpHeaderView, null, false);
            headerView = new WeakReference<>(tmpHeaderView);
        }

        // Fields are rebound from the static reference, so a list that already had a header uses
        // the header last created here, provided it has not been collected.
        if (headerView != null && headerView.get() != null) {
            View v = headerView.get();
            topProgressText = (TextView) v.findViewById(R.id.tv_nd_top_progress);
            topProgressImage = (ImageView) v.findViewById(R.id.iv_nd_top_progress);
            topProgressBar = (ProgressBar) v.findViewById(R.id.pb_nd_top);

            backgroundImage = (ImageView) v.findViewById(R.id.iv_bk);
            ImageView logoImage = (ImageView) v.findViewById(R.id.iv_logo);

            topLayout = v.findViewById(R.id.layout_nd_top);
            topShadow = v.findViewById(R.id.l_shadow);

            Bitmap bitmap = AppUtils.decodeSampledBitmap(context, R.drawable.nd_top_bk, AppUtils.getScreenSize(context), false);
            backgroundImage.setImageBitmap(bitmap);

            logInText = (TextView) v.findViewById(R.id.tv_nd_log_in);
            logOutText = (TextView) v.findViewById(R.id.tv_nd_log_out);
            accountText = (TextView) v.findViewById(R.id.tv_nd_account);
            signInLayout = v.findViewById(R.id.layout_sign_in);
            signOutLayout = v.findViewById(R.id.layout_sign_out);
            gpsImage = (ImageView) v.findViewById(R.id.iv_nd_gps);
            achievementsImage = (ImageView) v.findViewById(R.id.iv_nd_achievements);
            signOutView = v.findViewById(R.id.view_sign_out);
            syncButton = (ImageView) v.findViewById(R.id.ib_syncronize);

            // Tags 35 (sign-in views), 31 (achievements) and 38 (sync) share one forwarder;
            // handleTagClick sends 35 on as node 30 and 31 on with INM_CLOSE.
            ClickForwarder daysLeftClickListener = new ClickForwarder(this);
            logInText.setTag(35);
            logInText.setOnClickListener(daysLeftClickListener);

            logOutText.setTag(35);
            logOutText.setOnClickListener(daysLeftClickListener);

            gpsImage.setTag(35);
            gpsImage.setOnClickListener(daysLeftClickListener);

            achievementsImage.setTag(31);
            achievementsImage.setOnClickListener(daysLeftClickListener);

            accountText.setTag(35);
            accountText.setOnClickListener(daysLeftClickListener);

            signOutView.setTag(35);
            signOutView.setOnClickListener(daysLeftClickListener);

            syncButton.setTag(38);
            syncButton.setOnClickListener(daysLeftClickListener);

            // Draws the sign-in area once now that its views exist; later redraws come from
            // refreshTopSection.
            updateGpsState(AppComponents.getInstance().signInManager.state);
        }

        listView.setOnItemClickListener(new ItemClickListener(this));

        listView.setAdapter(adapter);

        refreshTopSection();

        // When the list is set up again while inside the app submenu (id 17), the follow bar is
        // shown for it.
        if (adapter.current.id == 17) {
            showFollowLayout();
        }
    }

    /**
     * Returns before touching header views when setupHeader has not bound them, with logInText
     * standing for all of them since they are bound together.
     */
    public void updateGpsState(GamesSignInManager.SignInState state) {
        if (logInText == null) {
            return;
        }

        // 0: nothing shown, 1-2: signed-in account area, 3: sign-in prompt
        switch (state.ordinal()) {
            case 0:
                signInLayout.setVisibility(View.INVISIBLE);
                signOutView.setVisibility(View.GONE);
                signOutLayout.setVisibility(View.GONE);
                achievementsImage.setVisibility(View.INVISIBLE);
                syncButton.setVisibility(View.GONE);
                break;
            case 1:
            case 2: {
                signInLayout.setVisibility(View.INVISIBLE);
                logOutText.setText(R.string.gps_out);
                signOutView.setVisibility(View.VISIBLE);
                signOutLayout.setVisibility(View.VISIBLE);

                String accountName = "";

                // The account name is read only when the manager reports GPS_SIGNED_IN and has a
                // helper. A successful read is cached in statusText, and a failed one falls back
                // to that cached text, so the last good name is kept.
                GamesSignInManager manager = AppComponents.getInstance().signInManager;
                if (manager.state == GamesSignInManager.SignInState.GPS_SIGNED_IN && manager.helper != null) {
                    try {
                        accountName = GamesApi.getCurrentAccountName(manager.helper.getApiClient());
                        manager.statusText = accountName;
                    } catch (Exception ex) {
                        accountName = manager.statusText;
                    }
                }

                // An empty name leaves whatever accountText showed before.
                if (!accountName.isEmpty()) {
                    accountText.setText(accountName);
                }

                // Only this branch shows achievements and sync; the other two branches hide them.
                achievementsImage.setVisibility(View.VISIBLE);
                syncButton.setVisibility(View.VISIBLE);
            }
            break;
            case 3:
                signInLayout.setVisibility(View.VISIBLE);
                logInText.setText(R.string.gps_in);
                signOutView.setVisibility(View.GONE);
                signOutLayout.setVisibility(View.GONE);
                achievementsImage.setVisibility(View.INVISIBLE);
                syncButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Turns a tagged view into a synthetic node and hands it to onMenuItemSelected, so header and
     * footer taps take the same path as rows. The tag must be an Integer, as set in setupHeader
     * and attachToDrawer.
     */
    public final void handleTagClick(View view) {
        MenuItemNode node;
        int mode = (Integer) view.getTag();
        // 35: sign-in views, 38: sync button, 6-9: follow icons
        switch (mode) {
            case 35:
                node = new MenuItemNode(30, null, 0, MenuItemNode.ItemType.IT_DEFAULT);
                node.mode = MenuItemNode.ItemNavigationMode.INM_STAY;
                break;
            case 38: {
                // With a connection the sync icon starts its frame animation and node 38 is sent;
                // without one, node 39 is sent and no animation starts.
                if (NetworkChecker.isConnected(context)) {
                    if (syncButton != null) {
                        syncButton.clearAnimation();
                        syncButton.setBackgroundResource(R.drawable.profile_synchronize_animation);

                        // The cast expects the background resource just set to be an animation
                        // drawable.
                        AnimationDrawable frameAnimation = (AnimationDrawable) syncButton.getBackground();
                        if (frameAnimation != null) {
                            frameAnimation.start();
                        }
                    }
                    node = new MenuItemNode(mode, null, 0, MenuItemNode.ItemType.IT_DEFAULT);
                    node.mode = MenuItemNode.ItemNavigationMode.INM_STAY;
                } else {
                    node = new MenuItemNode(39, null, 0, MenuItemNode.ItemType.IT_DEFAULT);
                    node.mode = MenuItemNode.ItemNavigationMode.INM_STAY;
                }
            }
            break;
            case 6:
            case 8:
            case 7:
            case 9:
                node = new MenuItemNode(mode, null, 0, MenuItemNode.ItemType.IT_DEFAULT);
                node.mode = MenuItemNode.ItemNavigationMode.INM_STAY;
                break;

            // Any other tag, such as 31 from the achievements icon, becomes a node that closes the
            // drawer.
            default: {
                node = new MenuItemNode(mode, null, 0, MenuItemNode.ItemType.IT_DEFAULT);
                node.mode = MenuItemNode.ItemNavigationMode.INM_CLOSE;
            }
            break;
        }
        onMenuItemSelected(node, view);
    }

    /**
     * Hides the promote bar first so the two footer bars are not shown together, then shows the
     * follow bar and resets its label.
     */
    public final void showFollowLayout() {
        hidePromoteLayout();

        if (followLayout != null) {
            followLayout.setVisibility(View.VISIBLE);
        }

        if (followText != null) {
            followText.setText(getString(R.string.menu_follow));
        }
    }

    public final void hideFollowLayout() {
        if (followLayout != null) {
            followLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the header block and its shadow only when both views are bound; hideTopShadow below
     * follows the same rule.
     */
    public final void showTopShadow() {
        if (topLayout != null && topShadow != null) {
            topLayout.setVisibility(View.VISIBLE);
            topShadow.setVisibility(View.VISIBLE);
        }
    }

    public final void hideTopShadow() {
        if (topLayout != null && topShadow != null) {
            topLayout.setVisibility(View.GONE);
            topShadow.setVisibility(View.GONE);
        }
    }

    public final void hidePromoteLayout() {
        if (promoteLayout != null) {
            promoteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Counts how many of the three level preferences are selected and is true for exactly one.
     * Beginner and advanced both selected gives 2 and false; none selected gives 0 and false.
     */
    public final boolean isExactlyOneLevelPassed() {
        int passedLevels = 0;

        UserPreferences userPreferences = AppComponents.getInstance().preferences;

        if (userPreferences.isBeginnerLevelSelected()) {
            passedLevels++;
        }

        if (userPreferences.isIntermediateLevelSelected()) {
            passedLevels++;
        }

        if (userPreferences.isAdvancedLevelSelected()) {
            passedLevels++;
        }

        return passedLevels == 1;
    }

    /**
     * Both tables are indexed directly by level, so level must be 0 to 3, with 0 giving resource
     * id 0; isEnable picks the normal or the disabled set.
     */
    public static int getLevelIcon(int level, boolean isEnable) {
        int[] flags = {0, R.drawable.ic_beg, R.drawable.ic_int, R.drawable.ic_adv};
        int[] disableFlags = {0, R.drawable.ic_beg_disabled, R.drawable.ic_int_disabled, R.drawable.ic_adv_disabled};
        return isEnable ? flags[level] : disableFlags[level];
    }

    /**
     * mode is a View visibility constant applied to the extra text line. Text is set only when
     * mode is VISIBLE and difLevel is 1 to 3, so other levels keep the previous text. Rows without
     * the line are skipped, and any exception is swallowed.
     */
    public final void setAdditionalText(View view,int mode,int difLevel){
        if(view==null){
            return;
        }
        try {
            TextView titleTv = (TextView) view.findViewById(R.id.tv_item_additional);

            if (titleTv != null) {
                titleTv.setVisibility(mode);

                if(mode==View.VISIBLE){
                    String titleContent = null;
                    switch (difLevel){
                        case 1:
                            titleContent = getString(R.string.left_menu_level_select_words_count_begginer);
                            break;
                        case 2:
                            titleContent = getString(R.string.left_menu_level_select_words_count_intermediate);
                            break;
                        case 3:
                            titleContent = getString(R.string.left_menu_level_select_words_count_advanced);
                            break;
                    }
                    if(titleContent!=null){
                        titleTv.setText(titleContent);
                    }
                }
            }
        }catch (Exception e){
            //do nothing;
        }
    }

    /**
     * The add helpers all end in addLevelItem: this one resolves the title string,
     * addItemResDefault fixes IT_DEFAULT and addLevelRow fixes IT_LEVEL. groupId carries a
     * drawable id that createRowView shows as the row icon.
     */
    public final MenuItemNode addItemRes(int id, int titleRes, int groupId, MenuItemNode.ItemType type, MenuItemNode parent) {
        return addLevelItem(id, context.getString(titleRes), groupId, type, parent);
    }

    public final MenuItemNode addItemResDefault(int id, int titleRes, int groupId, MenuItemNode parent) {
        return addItemRes(id, titleRes, groupId, MenuItemNode.ItemType.IT_DEFAULT, parent);
    }

    public final MenuItemNode addLevelRow(int id, String title, int groupId, MenuItemNode parent) {
        return addLevelItem(id, title, groupId, MenuItemNode.ItemType.IT_LEVEL, parent);
    }

    /**
     * Each node is both added to its parent and registered under its id; SparseArray.append with
     * an id already present replaces the earlier node.
     */
    public final MenuItemNode addLevelItem(int id, String title, int groupId, MenuItemNode.ItemType type, MenuItemNode parent) {
        MenuItemNode node = parent.addChild(id, title, groupId, type, null);
        itemsById.append(id, node);

        return node;
    }

    /**
     * index is the item id, not the list position. With no view to reuse, a layout is inflated by
     * row type; default and level rows then get icon and title from the node under this id, and
     * per-id binding follows.
     */
    public View createRowView(int index, View convertView, ViewGroup parent, MenuItemNode.ItemType type) {

        View view = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layoutId = -1;
            switch (type) {
                case IT_DEFAULT:
                    layoutId = R.layout.nd_list_item_normal;
                    break;

                case IT_SEPARATOR:
                    layoutId = R.layout.nd_list_item_separator;
                    break;

                case IT_SWITCH:
                    layoutId = R.layout.nd_list_item_switch;
                    break;

                case IT_BACK:
                    layoutId = R.layout.nd_list_item_back;
                    break;

                case IT_LEVEL:
                    layoutId = R.layout.nd_list_item_level;
                    break;
            }

            view = inflater.inflate(layoutId, parent, false);
        } else {
            view = convertView;
        }

        if (type == MenuItemNode.ItemType.IT_DEFAULT || type == MenuItemNode.ItemType.IT_LEVEL) {
            MenuItemNode item = itemsById.get(index);

            // An id missing from itemsById yields a null view for default and level rows.
            if (item == null) {
                view = null;
            } else {
                if (type == MenuItemNode.ItemType.IT_LEVEL) {

                    ImageView ivItem = (ImageView) view.findViewById(R.id.iv_item);
                    TextView tvItem = (TextView) view.findViewById(R.id.tv_item);

                    ivItem.setImageResource(item.groupId);
                    tvItem.setText(item.title);
                    tvItem.setTextColor(AppUtils.getColorCompat(context, R.color.textColorDark));

                } else {
                    ImageView ivItem = (ImageView) view.findViewById(R.id.iv_item);
                    TextView tvItem = (TextView) view.findViewById(R.id.tv_item);
                    ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next_item);

                    ivItem.setImageResource(item.groupId);
                    tvItem.setText(item.title);
                    tvItem.setTextColor(AppUtils.getColorCompat(context, R.color.textColorDark));


                    ivNext.setImageResource(R.drawable.ic_action_next_item);
                    // INVISIBLE keeps the arrow's space in the layout for rows with no children.
                    ivNext.setVisibility(item.childCount() > 0 ? View.VISIBLE : View.INVISIBLE);


                }
            }
        }



        // The extra text line is hidden on every bind so recycled views do not keep it;
        // bindLevelRow turns it back on for ids 19 to 21.
        setAdditionalText(view,View.GONE,-1);
        int level = AppComponents.getInstance().preferences.getDifficulty();

        switch (index) {


            // Back rows 33 and 34 are bound again from their own node's icon and title.
            case 33:
            case 34: {
                ImageView ivItem = (ImageView) view.findViewById(R.id.iv_item);
                TextView tvItem = (TextView) view.findViewById(R.id.tv_item);
                MenuItemNode node = itemsById.get(index);
                ivItem.setImageResource(node.groupId);
                tvItem.setText(node.title);
            }
            break;

            // Ids 14 to 16 show the count for a fixed level, highlighted when it is the current
            // difficulty; id 13 shows the current difficulty's count without highlight.
            case 14:
                bindLevelCount(view, 1, level == 1);
                break;

            case 15:
                bindLevelCount(view, 2, level == 2);
                break;

            case 16:
                bindLevelCount(view, 3, level == 3);
                break;

            case 13:
                bindLevelCount(view, level, false);
                break;

            // The support icon animates while MainActivity reports a request id; either way the
            // icon is kept in supportIconRef.
            case 32: {
                ImageView ivItem = (ImageView) view.findViewById(R.id.iv_item);
                TextView tvItem = (TextView) view.findViewById(R.id.tv_item);

                tvItem.setText(getItemAt(32).title);

                if (MainActivity.getRequestId((MainActivity) context) != null) {
                    ivItem.setImageResource(R.drawable.ticket_update_notification);
                    ((AnimationDrawable) ivItem.getDrawable()).start();
                } else {
                    ivItem.setImageResource(R.drawable.ic_support);
                }

                supportIconRef = new WeakReference<>(ivItem);
            }
            break;

            case 19:
                bindLevelRow(view, 1);
                break;

            case 20:
                bindLevelRow(view, 2);
                break;

            case 21:
                bindLevelRow(view, 3);
                break;

            case 11:
                bindSoundSwitch(view);
                break;

            // The level node's title is read from resources again on each bind.
            case 18:
                TextView tvItem = (TextView) view.findViewById(R.id.tv_item);
                tvItem.setText(getLevelTitle());
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Shows "count / size" for one level from letterCounts; a missing table gives 0, and
     * SparseIntArray also returns 0 for a level it lacks. A count of 12 prints "12 / " followed by
     * GameData.BUFFER_SIZE. Active rows use the accent color.
     */
    public final void bindLevelCount(View view, int level, boolean active) {
        TextView tvItem = (TextView) view.findViewById(R.id.tv_item);
        SparseIntArray levelCounts = AppComponents.getInstance().letterStatistics.letterCounts;


        int levelCount = levelCounts == null ? 0 : levelCounts.get(level);
        tvItem.setText(Integer.toString(levelCount) + " / " + Integer.toString(GameData.BUFFER_SIZE));
        tvItem.setTextColor(AppUtils.getColorCompat(context, active ? R.color.textColorAccent : R.color.textColorDark));

        ImageView ivItem = (ImageView) view.findViewById(R.id.iv_item);
        ivItem.setImageResource(getLevelIcon(level, true));
    }

}
