package unnamed;

import android.content.Context;
import android.util.Pair;

import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A MediaResource read from pack files. A pack holds many pages (one image or sound each) after
 * an index: a 4-byte count n, then n pairs (page id, offset of the page from the file start),
 * each number big-endian in the given width of bytes, offsets ascending. A page runs to the next
 * page's offset, the last one to the end of the file.
 */
public abstract class PageSource extends MediaResource {

    public abstract static class Factory implements MediaResource.Factory {
        /** Pack files of this source start with prefix. */
        public final String prefix;
        public final CountTracker tracker;
        /** The level whose packs this source reads. */
        public final int level;

        public Factory(String prefix, CountTracker tracker, int level) {
            this.prefix = prefix;
            this.tracker = tracker;
            this.level = level;
        }

        @Override
        public abstract PageSource create(Context context, String basePath) throws IOException;
    }

    /** A page as a range of an open file. */
    public static class Region extends MediaResource.Entry {
        public Region(FileDescriptor descriptor, int offset, int length) {
            super(descriptor, offset, length);
        }
    }

    public abstract InputStream passThrough(int page) throws IOException;

    public abstract boolean hasPage(int page);

    public abstract Region openRegion(int page) throws IOException;

    @Override
    public MediaResource.Entry getEntry(int id) throws IOException {
        return openRegion(id);
    }

    @Override
    public InputStream openStream(int id) throws IOException {
        return passThrough(id);
    }

    @Override
    public boolean hasData(int id) {
        return hasPage(id);
    }

    /**
     * Reads a pack's index: (page id, offset) pairs in file order. width is the byte width of
     * each number after the count. A truncated index throws EOFException.
     */
    public static List<Pair<Integer, Integer>> readPageOffsets(InputStream stream, int width)
            throws IOException {
        DataInputStream in = new DataInputStream(stream);
        int count = in.readInt();
        if (count < 0) throw new IOException("bad page count " + count);
        List<Pair<Integer, Integer>> pages = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int page = readNumber(in, width);
            pages.add(new Pair<>(page, readNumber(in, width)));
        }
        return pages;
    }

    private static int readNumber(DataInputStream in, int width) throws IOException {
        int value = 0;
        for (int i = 0; i < width; i++) value = (value << 8) | in.readUnsignedByte();
        return value;
    }
}
