package unnamed;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/**
 * The app-wide player of word sounds. init makes it once, close releases it; store plays a sound
 * of a media source by id, and get gives a sound's length.
 */
public final class PrefsKt {

    private static PrefsKt instance;

    public final SoundPlayer store;

    private PrefsKt(Context context) {
        store = new SoundPlayer(context);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new PrefsKt(app != null ? app : context);
        }
    }

    /** Null before init and after close. */
    public static synchronized PrefsKt getInstance() {
        return instance;
    }

    public static synchronized void close() {
        if (instance != null) {
            instance.store.releasePlayer();
            instance = null;
        }
    }

    /** Slow play needs a player that can change the playback rate. */
    public boolean isSlowPlayEnabled() {
        return store.isAvailable();
    }

    /**
     * The length in milliseconds of sound id in source, or null when the source lacks it or its
     * length can't be read.
     */
    public Integer get(MediaResource source, int id) {
        if (source == null) return null;
        MediaResource.Entry entry = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            entry = source.getEntry(id);
            if (entry == null) return null;
            retriever.setDataSource(entry.descriptor, entry.offset, entry.length);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? null : Integer.valueOf(duration);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
                if (entry != null) entry.release();
            } catch (Exception ignored) {
            }
        }
    }
}
