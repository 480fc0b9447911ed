package unnamed;

import android.net.Uri;

/** Stand-in for ExoPlayer's DataSpec: the uri and the byte range to read. */
public class MediaItem {
    public final Uri uri;
    public final long absoluteStreamPosition;
    public final long position;
    public final long length;
    public final String key;
    public final int flags;

    /**
     * Unlike ExoPlayer's DataSpec, which rejects negative positions, nothing is checked here.
     */
    public MediaItem(Uri uri, long absoluteStreamPosition, long position, long length, String key,
                     int flags) {
        this.uri = uri;
        this.absoluteStreamPosition = absoluteStreamPosition;
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
    }
}
