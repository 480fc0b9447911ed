/*
 * Loads the language list from the media database in the background and hands it to a DataLoader2.
 * If the first read throws, the database is copied again from assets and read once more. Progress
 * and errors reach the loader's LoadListener only while its weak reference still holds one.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoadItemsTask extends AsyncTask2 {

    public final ItemsLoadCallback listener;

    public LoadItemsTask(ItemsLoadCallback listener) {
        this.listener = listener;
    }

    @Override
    public Object doInBackground(Object[] params) {

        MediaDatabase db = MediaDatabase.getInstance((Context) null);

        // Progress is sent as {current, max}: 10 of 100 before opening, then 100 of 100 after a
        // successful read.
        publishProgress(new Integer[]{10, 100});
        db.open2();
        List<LanguageInfo> result = null;
        try {
            result = db.getLanguages();
        }catch (Exception e){
            // Recovery path: release, recopy from assets and reopen; if the second read throws
            // too, the exception leaves this method after finally releases the database.
            db.release();
            db.copyDatabaseFromAssets();
            db.open2();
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
        DataLoader2 loader = (DataLoader2) listener;
        WeakReference<DataLoader2.LoadListener> ref = loader.loadListener;
        if (ref != null && ref.get() != null) {
            loader.loadListener.get().onProgress(progress, max);
        }
    }

    @Override
    public void onPostExecute(Object list) {
        ((DataLoader2) listener).setItems((List) list);
    }

    @Override
    public void onError(Exception e) {
        cancel(true);
        if(listener != null) {
            DataLoader2 loader = (DataLoader2) listener;
            // Clears the loader's task reference before telling the listener about the error.
            loader.task = null;
            WeakReference<DataLoader2.LoadListener> ref = loader.loadListener;
            if (ref != null && ref.get() != null) {
                loader.loadListener.get().onError(e);
            }
        }
        else e.printStackTrace();
    }
}
