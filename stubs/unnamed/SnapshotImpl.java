package unnamed;

/**
 * Stand-in for a Play Games saved game with its metadata. The stand-in services never hand one
 * out, since no saved game can be opened.
 */
public class SnapshotImpl implements SavedGame {

    public Metadata metadata = new Metadata();
    public SnapshotContentsImpl contents = new SnapshotContentsImpl();

    @Override
    public SavedGameContents getContents() {
        return contents;
    }

    public static class Metadata {
        /** Milliseconds since the epoch of the last change. */
        public long lastModified;
    }
}
