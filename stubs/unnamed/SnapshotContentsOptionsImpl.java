package unnamed;

/**
 * Stand-in for the metadata change committed with a Play Games saved game
 * (SnapshotMetadataChangeEntity). Unset values are null.
 */
public class SnapshotContentsOptionsImpl {

    public final String description;
    public final Long playedTimeMillis;
    public final Object coverImage;
    public final Object coverImageUri;
    public final Long progressValue;

    public SnapshotContentsOptionsImpl(String description, Long playedTimeMillis, Object coverImage,
                                       Object coverImageUri, Long progressValue) {
        this.description = description;
        this.playedTimeMillis = playedTimeMillis;
        this.coverImage = coverImage;
        this.coverImageUri = coverImageUri;
        this.progressValue = progressValue;
    }
}
