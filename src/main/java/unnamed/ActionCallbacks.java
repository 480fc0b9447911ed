package unnamed;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The source of AppComponents.loaders: once PhaseTwoLSActivity has built the category loader with
 * load, it attaches itself here. The category tree is then loaded, and the listener hears
 * openIntroVideo when it is ready, or onDataError when it failed.
 */
public class ActionCallbacks implements DataListeners.DataListener {

    public interface ActionListener {
        Context getContext();

        void openIntroVideo();

        void onDataError(Exception e);
    }

    public final CategoryLoaderHolder holder;
    public WeakReference<ActionListener> actionRef;
    /** Receives the loaded top categories, when set; WeakCallbackRunnable hands them on. */
    public WeakReference<SnapshotEntry.LoadCallback> listenerRef;
    public List<SnapshotEntry> result;

    public ActionCallbacks(CategoryLoaderHolder holder) {
        this.holder = holder;
    }

    /**
     * Starts loading the category tree through the category item, which hears the session and
     * reports here; the listener is kept weakly until the load reports.
     */
    public void attach(ActionListener listener) {
        actionRef = new WeakReference<>(listener);
        holder.categoryLoader.loader.attachSession(this);
    }

    @Override
    public void onSuccess() {
        ActionListener listener = actionRef == null ? null : actionRef.get();
        actionRef = null;
        result = holder.categoryLoader.loader.dataSource.topCategories;
        if (listenerRef != null) {
            new Handler().post(new WeakCallbackRunnable(this));
        }
        if (listener != null) {
            listener.openIntroVideo();
        }
    }

    @Override
    public void onFatalError(Exception e) {
        ActionListener listener = actionRef == null ? null : actionRef.get();
        actionRef = null;
        if (listener != null) {
            listener.onDataError(e);
        }
    }

    @Override
    public void onUpdateProgress(int percent, int value) {
    }
}
