package unnamed;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages of pack files on the device. LocalSourceFactory reads the packs of one level kept in the
 * app's internal files directory, under the same media directory name as on external storage.
 */
public class LocalTileSource extends PageSource {

    public static final class LocalSourceFactory extends PageSource.Factory {
        public LocalSourceFactory(int level) {
            super("data" + level, null, level);
        }

        @Override
        public PageSource create(Context context, String basePath) throws IOException {
            List<File> files = new ArrayList<>();
            File[] listed = new File(context.getFilesDir(), basePath).listFiles();
            if (listed != null) {
                for (File file : listed) {
                    if (file.getName().startsWith(prefix)) files.add(file);
                }
            }
            return new LocalTileSource(files, tracker);
        }
    }

    /** Closes the file opened for the region. */
    private static class FileRegion extends PageSource.Region {
        public final FileInputStream stream;

        public FileRegion(FileInputStream stream, int offset, int length) throws IOException {
            super(stream.getFD(), offset, length);
            this.stream = stream;
        }

        @Override
        public void release() throws IOException {
            stream.close();
        }
    }

    // Page number -> (pack file, (offset in file, length))
    public final SparseArray<Pair<File, Pair<Integer, Integer>>> pageIndex = new SparseArray<>();
    public final CountTracker tracker;

    /**
     * Indexes the pages of the given packs; a page found again in a later file replaces the
     * earlier one. A file whose index can't be read is skipped.
     */
    public LocalTileSource(List<File> files, CountTracker tracker) throws IOException {
        this.tracker = tracker;
        for (File file : files) {
            if (!file.isFile() || file.length() == 0) continue;
            List<Pair<Integer, Integer>> pages;
            InputStream in = new FileInputStream(file);
            try {
                pages = readPageOffsets(in, file.getName().endsWith(".png") ? 4 : 3);
            } catch (IOException e) {
                continue;
            } finally {
                in.close();
            }
            for (int j = 0; j < pages.size(); j++) {
                int offset = pages.get(j).second;
                long end = j < pages.size() - 1 ? pages.get(j + 1).second : file.length();
                pageIndex.put(pages.get(j).first,
                        new Pair<>(file, new Pair<>(offset, (int) (end - offset))));
            }
        }
    }

    @Override
    public InputStream passThrough(int page) throws IOException {
        Pair<File, Pair<Integer, Integer>> pair = pageIndex.get(page);
        if (pair == null) return null;
        InputStream stream = new FileInputStream(pair.first);
        stream.skip(pair.second.first);
        return new BoundedInputStream(stream, pair.second.second);
    }

    @Override
    public boolean hasPage(int page) {
        return pageIndex.get(page) != null;
    }

    @Override
    public PageSource.Region openRegion(int page) throws IOException {
        Pair<File, Pair<Integer, Integer>> pair = pageIndex.get(page);
        if (pair == null) return null;
        return new FileRegion(new FileInputStream(pair.first), pair.second.first, pair.second.second);
    }
}
