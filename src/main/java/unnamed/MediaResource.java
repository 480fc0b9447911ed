package unnamed;

import android.content.Context;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * Media data (images or sounds) stored under numeric ids. DataLoader gives one per media type;
 * a ResourceLoader builds one per media directory through a Factory.
 */
public abstract class MediaResource {

    /** Builds the resource for one media directory, such as GameData.IDATA_DIR. */
    public interface Factory {
        MediaResource create(Context context, String path) throws IOException;
    }

    /** The bytes of one id: a range of an open file. */
    public static class Entry {
        public final FileDescriptor descriptor;
        public final long offset;
        public final long length;

        public Entry(FileDescriptor descriptor, long offset, long length) {
            this.descriptor = descriptor;
            this.offset = offset;
            this.length = length;
        }

        /** Closes what was opened for this entry. */
        public void release() throws IOException {
        }
    }

    /** Null when the id is not held here. */
    public abstract Entry getEntry(int id) throws IOException;

    /** Null when the id is not held here. */
    public abstract InputStream openStream(int id) throws IOException;

    public abstract boolean hasData(int id);
}
