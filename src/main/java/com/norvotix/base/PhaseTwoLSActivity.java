/*
 * Runs the second loading screen: it chains several data loads through callbacks and then picks a
 * starting level, downloads resource packs for it, or shows the intro video before finishing with
 * a result. onResume starts the sync step. Its success leads to onSuccess, then onError2 with a
 * null exception starts category loading, and onComplete checks storage permission and calls
 * beginDownload. The resource result goes to onLoaded, which either resolves a level with
 * resolveStartLevel or checks the network and offers a download dialog. Dialog choices come back
 * through the two onResult overloads, and any failure ends in handleFailure. Progress flags are
 * kept in fields and survive recreation through the saved-instance bundle.
 */
package com.norvotix.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionCallbacks;
import unnamed.AchievementManager;
import unnamed.AppComponents;
import unnamed.AppUtils;
import unnamed.CategoryLoader;
import unnamed.DataListeners;
import unnamed.DataLoader;
import unnamed.DataLoader2;
import unnamed.DownloadDialogFragment;
import unnamed.FetchTask;
import unnamed.MessageDialogFragment;
import unnamed.NetworkChecker;
import unnamed.ResourceLoader2;
import unnamed.StepRunnable;
import unnamed.TaskScheduler;
import unnamed.TutorialManager;
import unnamed.UserPreferences;
import unnamed.WordProgress;

/**
 * Serves as the listener for every loader and dialog it starts, so most steps run as callbacks on
 * this instance rather than as one sequential method.
 */
public class PhaseTwoLSActivity extends FragmentActivity implements DataLoader2.SyncListener, DataLoader.Callback, DataListeners.DataListener, MessageDialogFragment.ResultHandler, DownloadDialogFragment.DownloadResultHandler, NetworkChecker.NetworkListener, CategoryLoader.Callback, ActionCallbacks.ActionListener, ResourceLoader2.LoadListener {


    /**
     * True only between onResumeFragments and onPause; dialogs are shown only while it is set,
     * otherwise the code defers or finishes directly.
     */
    public boolean resumed = false;
    /**
     * When set, updateStatusText blanks the status line so it does not show behind a dialog; each
     * dialog result clears it again.
     */
    public boolean statusHidden;
    /**
     * Set when the network check finished while the activity was not resumed; onResumeFragments
     * then repeats the check so the download dialog can be shown.
     */
    public boolean pendingResult = false;
    /**
     * Guards onResume so the sync fetch starts once per activity; openIntroVideo clears it at the
     * end of the chain.
     */
    public boolean loadStarted = false;
    /**
     * Restored from the bundle so that a recreated activity listens to NetworkChecker again.
     */
    public boolean checkingInternet;
    /**
     * Only saved and restored here.
     */
    public boolean waitingPermission;
    /**
     * Level that the pending network check refers to, taken from the stored difficulty in
     * startInternetCheck.
     */
    public int stepIndex;
    public int initStage = 0;
    public TextView statusView;
    public ProgressBar progressBar;

    /**
     * Set when onCreate finished the activity because the first loader had no data, so onResume
     * and onResumeFragments skip all work.
     */
    public boolean finishedEarly;

    /**
     * Only LD_ALL, LD_ISP and LD_UP map to text in updateStatusText; LD_INTERNET and LD_NO_STATUS
     * produce an empty status line.
     */
    private enum LoadStage {
        LD_ALL,
        LD_ISP,
        LD_SEARCH,
        LD_UP,
        LD_INTERNET,
        LD_NO_STATUS,
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);

        // Without the first loader's data nothing below can run, so the caller gets result 7 and
        // the activity closes before any view is set.
        if (!AppComponents.getInstance().dataLoader2.isLoaded()) {
            setResult(7);
            finish();
            finishedEarly = true;
            return;
        } else {
            finishedEarly = false;
        }

        AppUtils.applyLocale(this);

        setContentView(R.layout.activity_phase_2);

        statusView = (TextView) findViewById(R.id.textViewStatus);
        progressBar = (ProgressBar) findViewById(R.id.pb_status);

        // The "pb" extra chooses between a spinner and the text status; exactly one of the two is
        // visible.
        boolean isProgressBar = getIntent().getBooleanExtra("pb", false);
        progressBar.setVisibility(isProgressBar ? View.VISIBLE : View.INVISIBLE);
        statusView.setVisibility(isProgressBar ? View.INVISIBLE : View.VISIBLE);

        updateStatusText(LoadStage.LD_ALL);

        // On recreation the flags come back from the keys written in onSaveInstanceState; a fresh
        // start resets them all so onResume begins the load.
        if (instance != null) {
            pendingResult = instance.getBoolean("p2lsa_is0");
            stepIndex = instance.getInt("p2lsa_is2");
            loadStarted = instance.getBoolean("p2lsa_is1");
            checkingInternet = instance.getBoolean("p2lsa_is6");
            waitingPermission = instance.getBoolean("p2lsa_is7");
            statusHidden = instance.getBoolean("p2lsa_is8");
        } else {
            pendingResult = false;
            loadStarted = false;
            stepIndex = 0;
            checkingInternet = false;
            waitingPermission = false;
            statusHidden = false;
        }

        // A load already in progress is re-attached to this new instance instead of being
        // restarted, because onResume skips the fetch when loadStarted is true.
        if (loadStarted) {
            updateStatusText(LoadStage.LD_UP);

            AppComponents.getInstance().dataLoader2.setSyncListener((DataLoader2.SyncListener) this);
        }

        // A network check that was running before recreation gets this instance as its listener
        // again.
        if (checkingInternet) {
            updateStatusText(LoadStage.LD_INTERNET);

            NetworkChecker.NetworkListener.listen(this);
        }

        // A resource load that is still running may report to the destroyed instance, so its
        // status object is pointed at this one.
        ResourceLoader2.LoadStatus st = AppComponents.getInstance().resourceLoader.status;
        if (st != null) {
            st.setListener(this);
        }

        initStage = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        NetworkChecker.unregister(this);

        System.gc();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing was set up when onCreate finished early, so the load must not start.
        if (finishedEarly) {
            return;
        }

        // init load
        if (!loadStarted) {
            // Set before the fetch starts, so a second onResume on the same instance does nothing.
            loadStarted = true;

            updateStatusText(LoadStage.LD_UP);
            AppComponents.getInstance().dataLoader2.setSyncListener((DataLoader2.SyncListener) this);

            DataLoader2 loader2 = AppComponents.getInstance().dataLoader2;
            // Once a fetch has run and its records are loaded, the result is delivered again
            // instead of fetching anew.
            if (loader2.started && AppComponents.getInstance().letterStatistics.lastRecords != null) {
                // data is already available
                loader2.onListsLoaded(null);
            } else {
                // Marks the shared loader as started before the task runs, so a later screen with
                // records present takes the branch above instead of fetching again.
                loader2.started = true;
                new FetchTask(loader2).execute(new Void[0]);
            }
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        if (finishedEarly) {
            return;
        }

        // Dialogs may be shown from here on; a deferred network check is replayed now that
        // fragments are resumed.
        resumed = true;

        if (pendingResult) {
            startInternetCheck();
        }
    }

    @Override
    public void onPause() {
        resumed = false;

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key here matches a read in onCreate except the one for initStage.
        outState.putBoolean("p2lsa_is0", pendingResult);
        outState.putBoolean("p2lsa_is1", loadStarted);
        outState.putInt("p2lsa_is2", stepIndex);
        outState.putInt("p2lsa_is4", initStage);
        outState.putBoolean("p2lsa_is6", checkingInternet);
        outState.putBoolean("p2lsa_is7", waitingPermission);
        outState.putBoolean("p2lsa_is8", statusHidden);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        AppUtils.presentActivityAd(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        AppUtils.prepareActivityAd(this);
    }

    // Dialog

    @Override
    public void onResult(int id) {
        // Dialog ids select the next step: 101 and 8 retry level resolution with the stored
        // difficulty, 102 downloads level 1, and 103 asks for storage permission. Any other id,
        // such as 2 from handleFailure, becomes the activity result.
        statusHidden = false;

        // reload after user interaction
        if (id == 101) {
            resolveStartLevel(AppComponents.getInstance().preferences.getDifficulty());
        } else if (id == 102) {
            beginDownload(1);
        } else if (id == 103) {
            AppUtils.checkOrRequestStoragePermission(this);
        } else if (id == 8) {
            resolveStartLevel(AppComponents.getInstance().preferences.getDifficulty());
        } else {
            // The spinner is hidden before closing so it does not animate while the activity
            // finishes.
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            setResult(id);
            finish();
        }
    }

    @Override
    public void onResult(int type, int level, Exception e) {
        statusHidden = false;

        // The download dialog has been answered, so onResumeFragments must not repeat the network
        // check.
        pendingResult = false;

        // Level 1 has no selection flag here; only levels 2 and 3 record whether the user chose to
        // download them (type 1).
        AppComponents.getInstance().preferences.resetDownloadedLevel();

        boolean selected = type == 1;
        switch (level) {
            case 2:
                AppComponents.getInstance().preferences.setIntermediateLevelSelected(selected);
                break;
            case 3:
                AppComponents.getInstance().preferences.setAdvancedLevelSelected(selected);
                break;
        }

        // Type 1 downloads the chosen level, type 2 opens what is already present, and type 3
        // stores the level and reports the error. Dismissing that error dialog (id 101) then
        // retries through resolveStartLevel.
        if (type == 1) {
            beginDownload(level);
        } else if (type == 2) {
            resolveStartLevel(level);
        } else if (type == 3) {
            //store required min level
            AppComponents.getInstance().preferences.setDifficulty(level);

            // The status text is blanked so it does not show under the error dialog.
            statusHidden = true;
            updateStatusText(LoadStage.LD_NO_STATUS);

            MessageDialogFragment.show(this, MessageDialogFragment.MessageType.MDT_ERROR, getResources().getString(R.string.error_title), e != null ? e.getMessage() : getString(R.string.error_general_message), 101);
        }
    }

    public final void beginDownload(int level) {
        statusHidden = false;

        // The difficulty chooser is hidden while packs load.
        View diffsView = findViewById(R.id.layout_diff_container);
        if (diffsView != null) {
            diffsView.setVisibility(View.GONE);
        }

        //store min level
        AppComponents.getInstance().preferences.setDifficulty(level);

        // The chosen level is stored first because onLoaded reads it back as the minimum level
        // once the packs are checked.
        AppComponents.getInstance().resourceLoader.loadPacks(3, this);
    }

    @Override
    public void openIntroVideo() {
        // Reached when the final data load completes; clearing the flag ends this load cycle.
        loadStarted = false;

        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        // introduction
        UserPreferences prefs = AppComponents.getInstance().preferences;
        // The in-memory flag is filled from the "ivid" preference once, so the video is shown only
        // until onActivityResult stores that it was seen.
        if (!prefs.premiumChecked) {
            prefs.premiumChecked = prefs.prefs.getBoolean("ivid", false);
        }

        if (!prefs.premiumChecked) {
            AppComponents.getInstance().tutorialManager.setScreenDone(TutorialManager.TutorialScreen.AT_MAIN, false);

            // Request code 19 is matched in onActivityResult, which finishes with RESULT_OK after
            // the video.
            startActivityForResult(new Intent(this, VideoActivity.class), 19);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void onSuccess() {
        // init other data loaders
        updateStatusText(LoadStage.LD_ISP);

        // Next stage of the chain: the other loaders start and this activity is attached to their
        // source to receive the outcome.
        AppComponents.getInstance().loaders.load(getApplicationContext(), 0);
        AppComponents.getInstance().loaders.source.attach(this);
    }

    @Override
    public void onError(Exception e) {
        // error

        handleFailure(e);
    }

    @Override
    public void onError2(Exception e) {
        // A null exception means the previous stage succeeded, so it moves on to categories;
        // anything else ends in handleFailure.
        if (e != null) {
            // error

            handleFailure(e);
        } else {
            // init categories loading
            updateStatusText(LoadStage.LD_UP);

            AppComponents.getInstance().categoryLoader.setListener(this);

            CategoryLoader loader = AppComponents.getInstance().categoryLoader;
            WeakReference<CategoryLoader.Callback> listenerRef = loader.listener;
            if (listenerRef != null) {
                listenerRef.get();
            }
            // Both completion flags are cleared before the loader runs again so that earlier
            // results are not taken as finished.
            loader.sparseLoaded = false;
            loader.categoriesLoaded = false;
            AppUtils.executeTask(loader, 0);
            TaskScheduler.schedule(loader, 3);
        }
    }

    @Override
    public void onComplete(Exception e) {

        if (e != null) {
            // categories failed to load
            handleFailure(e);
            return;
        }

        // notify achievements loaded
        AchievementManager achUn = AppComponents.getInstance().achievementManager;
        // Category progress feeds the achievement update only until the manager marks itself
        // finished.
        SparseArray<WordProgress> progress = AppComponents.getInstance().categoryLoader.getSparseData();
        if (!achUn.finished) {
            achUn.progressByCategory = progress;

            achUn.updateAchievements();
        }

        // From Android 6 storage permission is needed: without it the 103 dialog explains and its
        // result asks for it, and onRequestPermissionsResult resumes the download. Older versions
        // and granted cases go straight to beginDownload with at least level 1, so a stored 0
        // becomes 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean needsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

            if (needsPermission) {
                MessageDialogFragment.show(this, MessageDialogFragment.MessageType.MDT_MESSAGE, getString(R.string.pd_storage_title), getString(R.string.pd_storage_body), 103);

                return;
            }

            // permissions required for download
            if (!AppUtils.checkOrRequestStoragePermission(this)) {
                // A request is in flight; the download continues in onRequestPermissionsResult.
                return;
            }
        }

        // resource load begins
        beginDownload(Math.max(AppComponents.getInstance().preferences.getDifficulty(), 1));
    }

    @Override
    public void onFatalError(Exception ex) {
        handleFailure(ex);
    }

    @Override
    public void onDataError(Exception ex) {
        handleFailure(ex);
    }

    @Override
    public void onFailed(Exception e) {
        handleFailure(e);
    }

    public final void handleFailure(Exception e) {
        e.printStackTrace();
        AppUtils.trackException(e, true);

        // reset last saved level
        AppComponents.getInstance().preferences.setDifficulty(1);

        // Shows the error dialog with id 2 only while resumed; dismissing it reaches onResult,
        // which sets result 2 and finishes, so both branches end with result 2. The difficulty has
        // been reset to 1 first, so the next start begins at the first level.
        if (resumed) {
            statusHidden = true;
            updateStatusText(LoadStage.LD_NO_STATUS);

            // show error
            MessageDialogFragment.show(this, MessageDialogFragment.MessageType.MDT_ERROR, getResources().getString(R.string.error_title), getResources().getString(R.string.error_general_message), 2);
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            // exit
            setResult(2);
            finish();
        }
    }

    /**
     * Activity result handler
     *
     * @param requestCode Request code
     * @param resultCode  Result code
     * @param data        Result data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 19 (the intro video) is handled; its resultCode is ignored, so leaving the
        // video any way still counts as watched.
        switch (requestCode) {
            case 19:
                UserPreferences prefs = AppComponents.getInstance().preferences;
                // The flag is saved under "ivid", the same key openIntroVideo reads.
                prefs.premiumChecked = true;
                SharedPreferences.Editor editor = prefs.prefs.edit();
                editor.putBoolean("ivid", prefs.premiumChecked);
                editor.apply();

                setResult(RESULT_OK);
                finish();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Picks the level to open. The request is capped by the user's top level and by the highest
     * available level, and then replaced by the highest level that is both available and selected.
     * For example, with next 3, user max 3, levels 1 to 3 available and only intermediate
     * selected, it settles on 2. If the request is above what is available (next 3, only levels 1
     * and 2 present), beginner is selected and StepRunnable is posted instead.
     */
    public final void resolveStartLevel(int next) {
        //section requested
        updateStatusText(LoadStage.LD_ISP);

        // For example, a recommendation of 2 with next 3 gives 2; the request is never raised
        // above the recommendation.
        int selectedLevel = Math.min(AppComponents.getInstance().letterStatistics.getRecommendedLevel(), next);

        // Level 1 is assumed present, so only levels 2 and 3 are tested; with only level 2
        // available, maxLevel is 2.
        int maxLevel = 1;

        ResourceLoader2.LoadResult existStatus = AppComponents.getInstance().resourceLoader.getResult();
        // resolve highest available level
        for (int i = 2; i <= 3; i++) {
            if (existStatus.isLevelAvailable(i)) {
                maxLevel = i;
            }
        }

        AppUtils.updateStatus();

        // load now
        ResourceLoader2.LoadResult res = AppComponents.getInstance().resourceLoader.getResult();
        // This capped value is kept only when no level is both available and selected by the loop
        // below.
        int resolveLevel = Math.min(selectedLevel, maxLevel);

        // Keys 1 to 3 are always filled, so flags.get in the loop never returns null.
        Map<Integer, Boolean> flags = new HashMap<>();

        flags.put(1, AppComponents.getInstance().preferences.isBeginnerLevelSelected());
        flags.put(2, AppComponents.getInstance().preferences.isIntermediateLevelSelected());
        flags.put(3, AppComponents.getInstance().preferences.isAdvancedLevelSelected());

        // select real level with data
        for (int i = 3; i > 0; i--) {
            // Searching downwards from 3 picks the highest usable level. With level 3 available
            // but unselected and level 2 available and selected, the result is 2.
            if (res.isLevelAvailable(i) && flags.get(i)) {
                resolveLevel = i;
                break;
            }
        }

        // The final choice is stored even on the early-return path below.
        AppComponents.getInstance().preferences.setDifficulty(resolveLevel);

        // The requested level is not downloaded (for example selected 3 but maxLevel 2), so
        // beginner is marked selected and StepRunnable is posted to the main loop instead of
        // loading now.
        if (maxLevel < selectedLevel) {

            statusHidden = true;
            updateStatusText(LoadStage.LD_NO_STATUS);
            AppComponents.getInstance().preferences.setBeginnerLevelSelected(true);

            Handler h = new Handler();
            h.post(new StepRunnable(this));

            return;
        }

        res = AppComponents.getInstance().resourceLoader.getResult();

        boolean attached = false;
        // Listeners are held weakly and may be stale; the scan prevents adding this activity twice
        // when resolution is retried from a dialog.
        for (int i = 0; i < AppComponents.getInstance().dataLoader.listeners.size(); i++) {
            if (AppComponents.getInstance().dataLoader.listeners.get(i) != null) {
                if (AppComponents.getInstance().dataLoader.listeners.get(i).get() == this) {
                    attached = true;
                    break;
                }
            }
        }
        if (!attached) {
            AppComponents.getInstance().dataLoader.listeners.add(new WeakReference<>(this));
        }

        // Starts loading data for the resolved level with the current resource result.
        AppComponents.getInstance().dataLoader.start(resolveLevel, res);
    }

    public final void startInternetCheck() {
        // The stored difficulty is remembered so the result handler knows which level to offer
        // even after recreation.
        stepIndex = AppComponents.getInstance().preferences.getDifficulty();
        // check internet and show warning
        updateStatusText(LoadStage.LD_INTERNET);

        // Saved in the bundle so the check is re-listened to if the activity is recreated
        // meanwhile.
        checkingInternet = true;

        // The result arrives in onInternetChecked.
        NetworkChecker.check(this, "www.google.com");
    }

    @Override
    public void onInternetChecked(boolean hasInternet) {
        // The check is over whatever the outcome, so a recreated activity will not listen again.
        checkingInternet = false;

        if (hasInternet) {
            // check if level is already complete
            int level = stepIndex;
            ResourceLoader2.LoadResult res = AppComponents.getInstance().resourceLoader.getResult();
            DownloadDialogFragment.DownloadType type = DownloadDialogFragment.DownloadType.DDT_NORMAL;
            // A level that already has complete data is offered as a patch rather than a normal
            // download.
            if (res != null && res.isLevelComplete(level)) {
                type = DownloadDialogFragment.DownloadType.DDT_PATCH;
            }

            // The dialog needs a resumed activity; otherwise the level is kept and pendingResult
            // makes onResumeFragments run the check again.
            if (resumed) {
                pendingResult = false;

                // show selection
                statusHidden = true;
                updateStatusText(LoadStage.LD_NO_STATUS);

                DownloadDialogFragment.show(this, level, type);
            } else {
                pendingResult = true;

                stepIndex = level;
            }
        } else {
            // Without network, the user is told and whatever is already available for the stored
            // level is opened.
            Toast.makeText(this, getResources().getString(R.string.error_no_internet), Toast.LENGTH_LONG).show();

            // fallback to first loaded
            resolveStartLevel(stepIndex);
        }
    }

    @Override
    public void onLoaded(ResourceLoader2.LoadResult result) {
        // Highest available level, counting level 1 as always present: availability of 1 and 3
        // gives 3.
        int max = 1;
        for (int i = 2; i <= 3; i++) {
            if (result.isLevelAvailable(i)) {
                max = i;
            }
        }

        // set progress max value
        AppComponents.getInstance().resourceLoader.stage = max;

        // Difficulty was set by beginDownload just before the packs were loaded.
        int min = AppComponents.getInstance().preferences.getDifficulty();

        // If that level is present it opens directly; otherwise a download status or OK status
        // leads to the network check and download dialog.
        if (result.isLevelAvailable(min)) {
            resolveStartLevel(min);
        } else {
            ResourceLoader2.LoadResult.ResultStatus status = result.status;
            if (status == ResourceLoader2.LoadResult.ResultStatus.ESS_DOWNLOAD || status == ResourceLoader2.LoadResult.ResultStatus.ESS_OK) {
                startInternetCheck();
            } else {
                // notify launch level is reset
                AppComponents.getInstance().preferences.setDifficulty(1);

                // Any other status is a storage problem: the level falls back to 1, and the error
                // dialog with id 101 retries resolution at that level.
                AppUtils.trackException(new RuntimeException(getResources().getString(R.string.error_storage)), false);
                statusHidden = true;
                updateStatusText(LoadStage.LD_NO_STATUS);
                MessageDialogFragment.show(PhaseTwoLSActivity.this, MessageDialogFragment.MessageType.MDT_ERROR, getResources().getString(R.string.error_title), getResources().getString(R.string.error_storage), 101);
            }
        }
    }

    /**
     * Progress events are accepted but not shown on this screen.
     */
    @Override
    public void onProgress(int percent, int id) {

    }

    @Override
    public void onProgress2(int done, int total) {

    }

    @Override
    public void onUpdateProgress(int percent, int seconds) {

    }

    /**
     * Calls before the views exist, or after onCreate finished early, do nothing.
     */
    public final void updateStatusText(LoadStage stage) {
        if (statusView == null) {
            return;
        }

        // Stages without a case keep the empty text, so the line is cleared rather than showing an
        // old message.
        String text = "";
        switch (stage) {
            case LD_ALL:
                text = getString(R.string.status_loading_general);
                break;
            case LD_ISP:
                text = getString(R.string.status_loading_isp);
                break;
            case LD_UP:
                text = getString(R.string.status_loading_up);
                break;
        }

        if (statusHidden) {
            text = "";
        }

        statusView.setText(text);
    }

    /**
     * Request permissions result handler
     *
     * @param requestCode  Request code
     * @param permissions  Permissions array
     * @param grantResults Results array
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; other codes are ignored.
        switch (requestCode) {
            case 1:
                // An empty results array counts as denied and downloads level 1 only. When
                // granted, the "ndap" extra uses the stored difficulty unchanged, otherwise it is
                // raised to at least 1.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    //Permission was granted
                    if (getIntent().getBooleanExtra("ndap", false)) {
                        beginDownload(AppComponents.getInstance().preferences.getDifficulty());
                    } else {
                        // permission granted : begin download of the first level
                        beginDownload(Math.max(AppComponents.getInstance().preferences.getDifficulty(), 1));
                    }
                } else {
                    // only first level is enabled
                    beginDownload(1);
                }
                break;
        }
    }
}
