/*
 * Runs a one-shot setup in the background and reports progress and outcome to a callback. InitTask
 * opens and then releases the media database, publishes 50, runs the media update setup, publishes
 * 100 and returns true. Every step casts the callback to DataLoader2 and hands it the progress
 * values and the final result. The static initialized flag is the only shared state, and both
 * completion paths leave it false.
 */
package unnamed;

import android.content.Context;

public class AdInitializer {
    public static boolean initialized;

    public static boolean setInitialized(boolean newState) {
        return initialized = newState;
    }

    static class InitTask extends AsyncTask2 {
        /**
         * Must be a non-null DataLoader2: doInBackground, onProgressUpdate and onPostExecute cast
         * and use it without a check, and only onError allows null.
         */
        public final AdInitializer.InitCallback callback;

        public InitTask(AdInitializer.InitCallback progressCallback) {
            callback = progressCallback;
        }

        @Override
        public Object doInBackground(Object[] params) {
            MediaDatabase.getInstance(((DataLoader2) this.callback).getAppContext()).open2();
            MediaDatabase.getInstance((Context) null).release();
            publishProgress(new Integer[]{Integer.valueOf(50)});
            MediaUpdateHelper.initialize(((DataLoader2) this.callback).getAppContext());
            publishProgress(new Integer[]{Integer.valueOf(100)});
            return true;
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            Integer[] progress = (Integer[]) values;
            ((DataLoader2) this.callback).onIndexChanged(progress[0].intValue());
        }

        @Override
        public void onPostExecute(Object result) {
            Boolean success = (Boolean) result;
            InitCallback callback = this.callback;
            // doInBackground only ever returns true, so a result coming from it gives a null error
            // here.
            RuntimeException error = success.booleanValue() ? null : new RuntimeException("Initialization failed");
            ((DataLoader2) callback).onLoadResult(error);
            AdInitializer.setInitialized(false);
        }

        @Override
        public void onError(Exception error) {
            // The flag is true while the error is handed on and is reset to false afterwards; with
            // no callback, the stack trace is printed instead.
            AdInitializer.setInitialized(true);
            if (this.callback != null) {
                ((DataLoader2) this.callback).onLoadResult(error);
            } else {
                error.printStackTrace();
            }
            AdInitializer.setInitialized(false);
        }
    }

    public interface InitCallback {}
}
