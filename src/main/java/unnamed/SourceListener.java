package unnamed;

/**
 * SoundPlayer's data-source factory for the player: it hands on the file source that SoundPlayer
 * opened on its cache file.
 */
public final class SourceListener {
    public final SoundPlayer player;
    public final MediaSourceBuilder source;

    public SourceListener(SoundPlayer player, MediaSourceBuilder source) {
        this.player = player;
        this.source = source;
    }
}
