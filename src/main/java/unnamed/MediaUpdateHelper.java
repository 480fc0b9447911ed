package unnamed;

import android.content.Context;

/**
 * Prepares the folders that the downloaded image and sound packs go to, each with its .nomedia
 * file, during the app's startup task.
 */
public class MediaUpdateHelper {

    public static void initialize(Context context) {
        AppUtils.getOrCreateMediaDir(GameData.IDATA_DIR, context);
        AppUtils.getOrCreateMediaDir(GameData.SDATA_DIR, context);
    }
}
