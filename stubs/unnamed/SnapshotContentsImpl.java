package unnamed;

import java.io.IOException;

/**
 * Stand-in for the contents of a Play Games saved game, held in memory.
 */
public class SnapshotContentsImpl implements SavedGameContents {

    public byte[] bytes = new byte[0];

    @Override
    public byte[] getBytes() throws IOException {
        return bytes.clone();
    }

    @Override
    public boolean setBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }
}
