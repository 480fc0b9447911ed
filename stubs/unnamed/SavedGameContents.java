package unnamed;

import java.io.IOException;

/**
 * Stand-in for the contents of a Play Games saved game (SnapshotContents): its bytes.
 */
public interface SavedGameContents {
    byte[] getBytes() throws IOException;
    boolean setBytes(byte[] content);
}
