/*
 * Shared constants for the games: the image and sound data folder prefixes, enums for ad
 * placements, game types and media types, a screen ordering, margin and padding tables, and a
 * buffer size derived from the number of game types.
 */
package unnamed;

import java.io.File;

public class GameData {

    public static final String SDATA_DIR = StringUtils.newBuilder("sdata").append(File.separator).toString();
    public static final String IDATA_DIR = StringUtils.newBuilder("idata").append(File.separator).toString();

    public enum AdPlacement {
        SETTINGS, NOTIFICATION, DIALOG, MENU, BANNER, NATIVE_AD, UNLOCK_DIALOG, VOCAB_OUR_AD
    }

    /**
     * This is the identity order except that the last two entries, 7 and 6, are swapped.
     */
    public static final int[] SCREEN_ORDER = {
            0, 1, 2, 3, 4, 5, 7, 6
    };
    /**
     * GameType has eight values, so this is 7 × 141 × 3 = 2961.
     */
    public static final int BUFFER_SIZE =
            (GameData.GameType.values().length - 1) * 141 * 3;
    public static final int[][] MARGINS = {
            {0, 0, 0, 0},
            {27, 45, 42, 42},
            {37, 48, 42, 42}
    };

    public static
    final int[][] PADDINGS = {{0, 0, 0, 0}, {0, 0, 42, 42}, {0, 0, 42, 42}};

    public enum GameType {
        GAMETYPE_INVALID, GAMETYPE_VOCABULARY, GAMETYPE_FIND_IMAGE, GAMETYPE_CHOOSE_WORD,
        GAMETYPE_LISTEN_CHOOSE, GAMETYPE_MATCH_WORDS, GAMETYPE_LISTEN_WRITE, GAMETYPE_WRITE_WORD
    }

    public enum MediaType {
        IMAGE, SOUND
    }
}
