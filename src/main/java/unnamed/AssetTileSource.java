/*
 * Indexes pages packed into asset files and serves each page as a bounded stream or as a region of
 * the asset's file descriptor. The constructor lists the folder, reads each matching file's page
 * offsets through PageSource.readPageOffsets and records, per page, the file, start offset and
 * length. Later lookups only read that index. AssetSourceFactory builds instances with its prefix
 * and a null tracker.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Pair;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AssetTileSource extends PageSource {
    public final Context context;
    public final String basePath;
    public final String prefix;

    public static final class AssetSourceFactory extends PageSource.Factory {
        public AssetSourceFactory(String prefix, int zoomOffset) {
            super(prefix, null, zoomOffset);
        }

        @Override
        public PageSource create(Context context, String basePath) throws IOException {
            return new AssetTileSource(context, basePath, prefix, null);
        }
    }

    private static class FileRegion extends PageSource.Region {
        public final AssetFileDescriptor descriptor;

        /**
         * Keeps the AssetFileDescriptor so release can close it, while the region itself uses the
         * raw descriptor with the given offset and length.
         */
        public FileRegion(AssetFileDescriptor value, int offset, int length) {
            super(value.getFileDescriptor(), offset, length);
            this.descriptor = value;
        }

        @Override
        public void release() throws IOException {
            this.descriptor.close();
        }
    }

    // Page number -> (asset file name, (offset in file, length))
    public SparseArray<Pair<String, Pair<Integer, Integer>>> pageIndex = null;

    public AssetTileSource(Context context, String path, String prefix, CountTracker countTracker) throws IOException {
        this.basePath = path;
        this.prefix = prefix;
        this.context = context;
        if (pageIndex == null) {
            pageIndex = new SparseArray<>();
            // Drops the last character of basePath to name the folder to list, so basePath must
            // end with a separator: "tiles/" lists "tiles", and files then open as "tiles/" plus
            // the name.
            String[] pathList = this.context.getAssets().list(this.basePath.substring(0, this.basePath.length() - 1));
            if (pathList == null) {
                return;
            }
            int length = pathList.length;
            int k = 0;
            while (k < length) {
                String file = pathList[k];
                if (file.startsWith(this.prefix)) {
                    InputStream inputStream = this.context.getAssets().open(this.basePath + file);
                    List<Pair<Integer, Integer>> pageSection = null;
                    try {
                        // The second argument is 4 for names ending in .png and 3 otherwise, and
                        // any exception leaves pageSection null.
                        pageSection = PageSource.readPageOffsets(inputStream, file.endsWith(".png") ? 4 : 3);
                    } catch (Exception exception) {
                    } finally {
                        inputStream.close();
                    }
                    if (pageSection == null) {
                        // A file whose offsets cannot be read ends indexing there, and pages from
                        // earlier files stay in the index.
                        return;
                    }
                    for (int j = 0; j < pageSection.size(); j++) {
                        Pair<Integer, Integer> chunk = pageSection.get(j);
                        long nextOffset;
                        // A page's length is the next page's offset minus its own, and the last
                        // page runs to the end of the file; offsets 0, 100, 250 in a 400-byte file
                        // give lengths 100, 150, 150.
                        if (j < pageSection.size() - 1) {
                            nextOffset = pageSection.get(j + 1).second - chunk.second;
                        } else {
                            AssetFileDescriptor fd = this.context.getAssets().openFd(this.basePath + file);
                            nextOffset = fd.getLength() - chunk.second;
                            fd.close();
                        }
                        // A page number seen again in a later file replaces the earlier entry.
                        this.pageIndex.put(chunk.first,
                                new Pair<>(file, new Pair<>(chunk.second, (int) nextOffset)));
                    }
                    pageSection.size();
                }
                k++;
            }
        }
    }

    @Override
    public InputStream passThrough(int i) throws IOException {
        Pair<String, Pair<Integer, Integer>> pair = this.pageIndex.get(i);
        if (pair == null) {
            return null;
        }
        InputStream stream = this.context.getAssets().open(this.basePath + pair.first);
        // Skips to the page start and wraps the stream so reads stop after the page length.
        stream.skip(pair.second.first);
        return new BoundedInputStream(stream, pair.second.second);
    }

    @Override
    public boolean hasPage(int i) {
        return this.pageIndex.get(i) != null;
    }

    @Override
    public PageSource.Region openRegion(int i) throws IOException {
        Pair<String, Pair<Integer, Integer>> pair = this.pageIndex.get(i);
        if (pair == null) {
            return null;
        }
        AssetFileDescriptor fd = this.context.getAssets().openFd(this.basePath + pair.first);
        // Adds the descriptor's start offset because the asset's bytes begin there within the
        // descriptor's file. Calling release on the returned region closes the descriptor.
        long jStart = pair.second.first + fd.getStartOffset();
        FileRegion fileRegion = new FileRegion(fd, (int) jStart, pair.second.second);
        return fileRegion;
    }
}
