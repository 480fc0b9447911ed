/*
 * Loads key/value rows from a content provider URI, caches them as one map and serves single
 * values through ValueProvider. getInstance keeps one loader per URI, and building a loader
 * registers a content observer on that URI. getValues loads lazily with double-checked locking on
 * lock. invalidate drops the cached map, bumps a shared cache counter and then notifies listeners.
 * A failed query yields an empty map to callers but leaves nothing cached, so the next read
 * queries again.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ContentConfigLoader implements ValueProvider {
    /**
     * One loader per URI; reads and writes happen under the class lock in getInstance.
     */
    public static final Map<Uri, ContentConfigLoader> instances = new ArrayBackedMap<>();
    public static final String[] COLUMNS = new String[]{"key", "value"};
    public final Object lock = new Object();
    public final ContentResolver contentResolver;
    public final Uri uri;
    public final List<ConfigChangeListener> listeners;
    /**
     * Null means not yet loaded, invalidated or failed; volatile so the unlocked first read in
     * getValues sees a fully built map.
     */
    public volatile Map<String, String> cachedValues;

    public ContentConfigLoader(ContentResolver contentResolver, Uri uri) {
        this.listeners = new ArrayList<>();
        this.contentResolver = contentResolver;
        this.uri = uri;
        this.contentResolver.registerContentObserver(uri, false, new ConfigContentObserver(this, null));
    }

    public static ContentConfigLoader getInstance(ContentResolver contentResolver, Uri uri) {
        ContentConfigLoader contentConfigLoader;
        synchronized (ContentConfigLoader.class) {
            contentConfigLoader = (ContentConfigLoader) instances.get(uri);
            if (contentConfigLoader == null) {
                // Registering the observer can throw SecurityException; then null is returned and
                // nothing is stored, so a later call retries.
                try {
                    contentConfigLoader = new ContentConfigLoader(contentResolver, uri);
                    instances.put(uri, contentConfigLoader);
                } catch (SecurityException e) {
                }
            }
        }
        return contentConfigLoader;
    }

    public final void invalidate() {
        synchronized (this.lock) {
            this.cachedValues = null;
            // The shared counter is bumped while lock is still held, so it changes together with
            // the cleared map.
            Stats.cacheVersion.incrementAndGet();
        }
        // Listeners run under the instance monitor, not lock, so a listener that calls getValues
        // can reload without waiting on this method.
        synchronized (this) {
            for (ConfigChangeListener listener : this.listeners) {
                listener.onConfigChanged();
            }
        }
    }

    public final Map<String, String> getValues() {
        Map<String, String> map = this.cachedValues;
        if (map == null) {
            synchronized (this.lock) {
                map = this.cachedValues;
                if (map == null) {
                    try {
                        // The query runs through SupplierUtils while lock is held, so concurrent
                        // first readers wait and share a single load.
                        map = (Map<String, String>) SupplierUtils.invoke(new ConfigQuery(this));
                    } catch (SecurityException | SQLiteException | IllegalStateException e) {
                        Log.e("ConfigurationContentLoader", "PhenotypeFlag unable to load ContentProvider, using default values");
                        map = null;
                    }
                    // Stores null on failure, which makes the next getValues query the provider
                    // again.
                    this.cachedValues = map;
                }
            }
        }
        // Callers never see null; an unloaded or failed result reads as an empty map.
        return map != null ? map : Collections.emptyMap();
    }

    @Override
    public final Object getValue(String key) {
        // Returns null for a missing key and for every key when loading failed.
        return (String) getValues().get(key);
    }
}
