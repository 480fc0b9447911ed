package unnamed;

import android.net.Uri;

/** Stand-in for ExoPlayer's ExtractorMediaSource: the uri that the player is prepared with. */
public class MediaSource {
    public final Uri uri;
    public final SourceListener dataSourceFactory;

    public MediaSource(Uri uri, SourceListener dataSourceFactory, ExtractorFactory extractors,
                       Object eventHandler, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }
}
