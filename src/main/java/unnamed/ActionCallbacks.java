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
public class ActionCallbacks implements WordLoader.CompletionListener {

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
     * Starts loading the category tree and keeps the listener weakly until the load reports.
     */
    public void attach(ActionListener listener) {
        actionRef = new WeakReference<>(listener);
        WordLoader source = holder.categoryLoader.loader.session;
        if (!source.listeners.contains(this)) {
            source.listeners.add(this);
        }
        source.loadWords();
    }

    @Override
    public void onComplete(boolean success) {
        ActionListener listener = actionRef == null ? null : actionRef.get();
        actionRef = null;
        if (success) {
            // The category item is marked finished, as attachSession would, so its queries work.
            holder.categoryLoader.loader.onComplete(true);
            result = holder.categoryLoader.loader.dataSource.topCategories;
            if (listenerRef != null) {
                new Handler().post(new WeakCallbackRunnable(this));
            }
            if (listener != null) {
                listener.openIntroVideo();
            }
        } else if (listener != null) {
            listener.onDataError(holder.categoryLoader.loader.session.error);
        }
    }
}
