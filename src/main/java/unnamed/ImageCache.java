package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the images of a media source in the background, scaled to width x height, and hands
 * each one to the callback on the main thread. Up to capacity decoded images are kept.
 */
public class ImageCache {

    public interface ImageCallback {
        /** One decoded image. */
        void deliverBitmap(int imageId, Bitmap bitmap);

        /** The image ids that one loadImages call found and handed on. */
        void onImageFilesLoaded(List<Integer> imageIds);

        /** The images of one loadImages call have all been handed on. */
        void onImagesReady();
    }

    public final MediaResource source;
    public final int width, height;
    public final boolean preserveAspect;
    /** When set, an image already in the cache is handed on without decoding it again. */
    public final boolean reuse;
    public final LruCache<Integer, Bitmap> cache;
    public volatile ImageCallback callback;

    public ImageCache(MediaResource source, int capacity, int width, int height,
                      boolean preserveAspect, boolean reuse) {
        this.source = source;
        this.width = width;
        this.height = height;
        this.preserveAspect = preserveAspect;
        this.reuse = reuse;
        this.cache = new LruCache<>(Math.max(capacity, 1));
    }

    public void setCallback(ImageCallback callback) {
        this.callback = callback;
    }

    /** The image id of each id, in the same order: the id itself, or -1 when the source lacks it. */
    public List<Integer> cachedIdsFor(List<Integer> ids) {
        List<Integer> result = new ArrayList<>(ids.size());
        for (Integer id : ids) result.add(source != null && id != null && source.hasData(id) ? id : -1);
        return result;
    }

    /** Ids that are null or negative are skipped. */
    public void loadImages(ImageCallback callback, List<Integer> ids) {
        this.callback = callback;
        new LoadTask(this).execute(ids.toArray(new Integer[0]));
    }

    public final Bitmap decode(int id) throws IOException {
        InputStream in = source.openStream(id);
        if (in == null) return null;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null || width <= 0 || height <= 0) return bitmap;
        int w = width, h = height;
        if (preserveAspect) {
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    private static class LoadTask extends AsyncTask2<Integer, Object, Void> {
        public final ImageCache owner;
        public final List<Integer> loaded = new ArrayList<>();

        public LoadTask(ImageCache owner) {
            this.owner = owner;
        }

        @Override
        public Void doInBackground(Integer[] ids) {
            for (Integer id : ids) {
                if (id == null || id < 0 || owner.source == null) continue;
                Bitmap bitmap = owner.reuse ? owner.cache.get(id) : null;
                if (bitmap == null) {
                    try {
                        bitmap = owner.decode(id);
                    } catch (IOException e) {
                        bitmap = null;
                    }
                    if (bitmap == null) continue;
                    owner.cache.put(id, bitmap);
                }
                loaded.add(id);
                publishProgress(id, bitmap);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            ImageCallback cb = owner.callback;
            if (cb != null) cb.deliverBitmap((Integer) values[0], (Bitmap) values[1]);
        }

        @Override
        public void onPostExecute(Void result) {
            ImageCallback cb = owner.callback;
            if (cb != null) {
                cb.onImageFilesLoaded(loaded);
                cb.onImagesReady();
            }
        }

        @Override
        public void onError(Exception e) {
            AppUtils.trackException(e, false);
        }
    }
}
