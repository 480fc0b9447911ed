package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the downloaded packs of one level, as listed in ResourceLoader2's LoadResult.
 */
public class ResultTileSource extends LocalTileSource {

    public static final class ResultSourceFactory extends PageSource.Factory {
        public final ResourceLoader2.LoadResult result;

        public ResultSourceFactory(ResourceLoader2.LoadResult result, int level) {
            super("data" + level, null, level);
            this.result = result;
        }

        /**
         * Takes the result's packs of this level that lie in the media directory basePath
         * (GameData.IDATA_DIR or SDATA_DIR) and are on the device.
         */
        @Override
        public PageSource create(Context context, String basePath) throws IOException {
            String dirName = new File(basePath).getName();
            List<File> files = new ArrayList<>();
            if (result != null) {
                for (int i = 0; i < result.allNames.size(); i++) {
                    File file = new File(result.allNames.get(i));
                    if (result.allIndexes.get(i) == level && file.getParentFile() != null
                            && file.getParentFile().getName().equals(dirName) && file.isFile())
                        files.add(file);
                }
            }
            return new ResultTileSource(files, tracker);
        }
    }

    public ResultTileSource(List<File> files, CountTracker tracker) throws IOException {
        super(files, tracker);
    }
}
