package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for ExoPlayer's FileDataSource. add opens the file a MediaItem names (ExoPlayer's
 * open) and keeps its uri in factory (ExoPlayer's getUri()).
 */
public class MediaSourceBuilder {
    public Uri factory;

    public MediaSourceBuilder(Object transferListener) {
    }

    public long add(MediaItem item) throws FileNotFoundException {
        File file = new File(item.uri.getPath());
        if (!file.isFile()) throw new FileNotFoundException(item.uri.toString());
        factory = item.uri;
        long left = file.length() - item.position;
        return item.length < 0 ? left : Math.min(item.length, left);
    }
}
