/*
 * Coordinates start-up loading. It reacts to billing callbacks from ActivityController, to the
 * ad-initialization result, to the item load and to the stats sync, and it reports to a
 * LoadListener and a SyncListener that it holds only weakly. bindActivity starts the billing
 * controller. Connection leads to an inventory query, and each billing outcome (purchases updated,
 * setup failure or inventory failure) ends in reload and then disconnect. reload starts
 * AdInitializer.InitTask only while the static AdInitializer.initialized flag is false. A
 * successful onLoadResult sets ready and starts LoadItemsTask.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

public class DataLoader2 implements ItemsLoadCallback, StatsLoadCallback, AdInitializer.InitCallback, ActivityController.SetupListener, ActivityController.ActivityListener {

    public interface LoadListener {
        void onProgress(int progress, int error);

        void onError(Exception e);
    }

    public interface SyncListener {
        void onProgress2(int progress, int progress2);

        void onError2(Exception error);
    }

    /**
     * loading turns true when onLoadResult starts the item task and false on a load error or in
     * reload's else branch; ready turns true after a successful onLoadResult.
     */
    public boolean loading, started, ready;
    public Context appContext;
    /**
     * Weak references keep the loader from holding listeners alive, so every notification checks
     * both the reference and its target.
     */
    public WeakReference<LoadListener> loadListener = null;
    public WeakReference<SyncListener> syncListener = null;
    public List<LanguageInfo> items = null;
    /**
     * The last LoadItemsTask started by onLoadResult.
     */
    public LoadItemsTask task;

    public DataLoader2(Context appContext) {
        // Keeps the application context, so an activity passed in is not retained.
        Context context = appContext.getApplicationContext();
        this.appContext = context;
        this.loading = false;
        this.started = false;
        this.ready = false;
    }

    public void setLoadListener(LoadListener l) {
        this.loadListener = new WeakReference<>(l);
    }

    /**
     * loading alone is not enough: the items must also have been set.
     */
    public boolean isLoaded() {
        return loading && items != null;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * With ready and loading both true, the current items (possibly null) are delivered again
     * through setItems. Otherwise loading is cleared, and the initializer runs only if no earlier
     * call set the static flag, which is set before the task starts.
     */
    public void reload() {
        if (ready && loading)
            setItems(items);
        else {
            loading = false;
            if (!AdInitializer.initialized) {
                AdInitializer.initialized = true;
                new AdInitializer.InitTask(this).execute(new Void[0]);
            }
        }
    }

    public void setSyncListener(SyncListener l) {
        this.syncListener = new WeakReference<>(l);
    }

    /**
     * A null list skips the statistics update, but the sync listener still gets onError2(null),
     * the same callback onSyncFailed uses with the exception.
     */
    public void onListsLoaded(List<GameStats> stats) {
        if (stats != null) {
            AppComponents.getInstance().letterStatistics.loadRecords(stats);
        }
        if (syncListener != null && syncListener.get() != null)
            syncListener.get().onError2(null);
    }

    @Override
    public void onSetupFailed(Exception e) {
        // The four state locals are not read; whichever way billing ends, loading moves on through
        // reload and the connection is closed.
        AppUtils.trackException(e, false);
        ActivityController.PremiumState purchaseStatus = ActivityController.PremiumState.IPS_UNKNOWN;
        ActivityController.AdvancedState billingStatus = ActivityController.AdvancedState.IPS_UNKNOWN;
        ActivityController.IntermediateState productStatus = ActivityController.IntermediateState.IPS_UNKNOWN;
        ActivityController.RemoveAdsState restoreStatus = ActivityController.RemoveAdsState.IRS_UNKNOWN;
        reload();
        AppComponents.getInstance().activityController.disconnect();
    }

    public void bindActivity(Activity activity) {
        // Passes this as the listener for the setup and activity callbacks handled below.
        AppComponents.getInstance().activityController.init(activity, this);
    }

    public void onLoadResult(Exception e) {
        // On failure the listener gets the exception and both flags are cleared, so a later reload
        // will not re-deliver items.
        if (e != null) {
            if (loadListener != null && loadListener.get() != null) {
                loadListener.get().onError(e);
            }
            ready = false;
            loading = false;
            return;
        }
        ready = true;
        // Repeated successful results start no second LoadItemsTask, because loading stays true
        // once the first one has started.
        if (!loading) {
            loading = true;
            (task = new LoadItemsTask(this)).execute(new Void[0]);
        }
    }

    public void onSyncFailed(Exception error) {
        // Every cached statistic is dropped, so nothing from the earlier records survives a failed
        // sync.
        LetterStatistics stats = AppComponents.getInstance().letterStatistics;
        stats.lastRecords = null;
        stats.letterCounts = null;
        stats.letterRates = null;
        stats.groupRates = null;
        stats.groupOf = null;
        stats.groupMembers = null;
        if (syncListener != null && syncListener.get() != null)
            syncListener.get().onError2(error);
    }

    @Override
    public void onInventoryRefreshFailed(Exception e) {
        AppUtils.trackException(e, false);
        ActivityController.PremiumState purchaseStatus = ActivityController.PremiumState.IPS_UNKNOWN;
        ActivityController.AdvancedState billingStatus = ActivityController.AdvancedState.IPS_UNKNOWN;
        ActivityController.IntermediateState productStatus = ActivityController.IntermediateState.IPS_UNKNOWN;
        ActivityController.RemoveAdsState restoreStatus = ActivityController.RemoveAdsState.IRS_UNKNOWN;
        reload();
        AppComponents.getInstance().activityController.disconnect();
    }

    /**
     * Success is signalled through onError with null, the same callback that receives the
     * exception in onLoadResult.
     */
    public void setItems(List<LanguageInfo> items) {
        this.items = items;
        AppComponents.getInstance().languageData.setData(items);
        if (loadListener != null && loadListener.get() != null) {
            loadListener.get().onError(null);
        }
    }

    @Override
    public void onBillingConnected() {
        // Once billing is connected, the inventory query reports back to this loader.
        AppComponents.getInstance().activityController.queryInventory(this, false);
    }

    @Override
    public void onPurchasesUpdated(ActivityController.PremiumState status, ActivityController.AdvancedState mode,
                                ActivityController.IntermediateState status2, ActivityController.RemoveAdsState mode2) {
        // The purchase states are not read; each outcome leads to reload followed by disconnect.
        reload();
        AppComponents.getInstance().activityController.disconnect();
    }

    public void onIndexChanged(int index) {
        //do nothing
    }
}
