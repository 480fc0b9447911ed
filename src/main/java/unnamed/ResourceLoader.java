package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads collections of resources.
 *
 * @param <T> the type of the resources.
 */
public class ResourceLoader<T extends MediaResource> {

    public final List<String> paths;
    public final MediaResource.Factory factory;

    /**
     * Interface to observe the progress of a load operation.
     */
    public interface Listener {
        void onProgress(int parsed, int total);
        void onError(Exception e);
        Context getContext();
    }


    public final Listener listener;

    public ResourceLoader(Listener listener, MediaResource.Factory factory) {
        this.factory = factory;
        this.listener = listener;
        this.paths = new ArrayList<>();
        // Images come first and sounds second. Items are loaded in this order, so getForType's
        // index into paths is also its index into items.
        paths.add(GameData.IDATA_DIR);
        paths.add(GameData.SDATA_DIR);
    }

    /**
     * Get the resource according to the media type.
     *
     * @param type the media type we are requesting.
     * @return the resource, or null if it is not available.
     */
    public MediaResource getForType(GameData.MediaType type) {
        int index = -1;
        switch (type) {
            case IMAGE:
                index = paths.indexOf(GameData.IDATA_DIR);
                break;
            case SOUND:
                index = paths.indexOf(GameData.SDATA_DIR);
                break;
        }
        // Until a load finishes, items is null and this returns null.
        if (index >= 0 && items != null && items.size() > index) {
            return items.get(index);
        } else {
            return null;
        }
    }

    public List<T> items = null;

    /**
     * Load and parse all the resources.
     */
    public void load() {
        new LoadTask<>(this).execute(paths.toArray(new String[paths.size()]));
    }

    private static class LoadTask<T extends MediaResource> extends AsyncTask2<String, Integer, List<T>> {

        public final ResourceLoader<T> loader;

        public LoadTask(ResourceLoader<T> loader) {
            this.loader = loader;
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<T> doInBackground(String[] params) {
            final List<T> items = new ArrayList<>(params.length);
            for (int i = 0; i < params.length; ++i) {
                try {
                    // The cast to T is unchecked at runtime. An IOException ends the whole load.
                    items.add((T) loader.createFromPath(loader.listener.getContext(), params[i]));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // The parsed count is 1-based, so with two paths the last report is 2 of 2.
                publishProgress(new Integer[] {i + 1, params.length});
            }
            return items;
        }

        @Override
        public void onProgressUpdate(Integer[] values) {
            loader.listener.onProgress(values[0], values[1]);
        }

        @Override
        public void onPostExecute(List<T> result) {
            loader.items = result;
            // A null argument to onError marks a successful load.
            loader.listener.onError(null);
        }

        @Override
        public void onError(Exception e) {
            cancel(true);
            loader.listener.onError(e);
        }
    }

    /**
     * Synchronized, so calls to createFromPath on one loader never overlap.
     */
    public synchronized MediaResource createFromPath(Context context, String path) throws IOException {
        return factory.create(context, path);
    }
}
