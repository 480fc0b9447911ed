package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoadItemsTask extends AsyncJob {

    public final LoaderTarget listener;

    public LoadItemsTask(LoaderTarget listener) {
        this.listener = listener;
    }

    @Override
    public Object doInBackground(Object[] params) {

        MediaDatabase db = MediaDatabase.getInstance((Context) null);

        // Progress values are published as {progress, max} pairs.
        publishProgress(new Integer[]{10, 100});
        db.open();
        List<Item> result = null;
        try {
            result = db.getLanguages();
        }catch (Exception e){
            db.release();
            db.copyDatabaseFromAssets();
            db.open();
            result = db.getLanguages();
        }finally {
            db.release();
        }
        publishProgress(new Integer[]{100, 100});
        return result;
    }

    @Override
    public void onProgressUpdate(Object[] values) {
        Integer[] sender = (Integer[]) values;
        int progress = sender[0];
        int max = sender[1];
        ItemsLoader loader = (ItemsLoader) listener;
        WeakReference<ItemsLoader.Listener> ref = loader.listenerRef;
        // The listener is held weakly, so progress is dropped once it has been collected.
        if (ref != null && ref.get() != null) {
            loader.listenerRef.get().onProgress(progress, max);
        }
    }

    @Override
    public void onPostExecute(Object list) {
        ((ItemsLoader) listener).setData((List) list);
    }

    @Override
    public void onError(Exception e) {
        // Cancels the task and clears the loader's task reference. With no listener, the error is
        // only printed.
        cancel(true);
        if(listener != null) {
            ItemsLoader loader = (ItemsLoader) listener;
            loader.task = null;
            WeakReference<ItemsLoader.Listener> ref = loader.listenerRef;
            if (ref != null && ref.get() != null) {
                loader.listenerRef.get().onError(e);
            }
        }
        else e.printStackTrace();
    }
}
