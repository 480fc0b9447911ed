package unnamed;

/**
 * Fixed tables of the level packs. prefixes are the leading words (an English infinitive marker
 * and articles) that SnapshotEntry.stripPrefix moves out of a word's name, so the writing games
 * ask only for the word itself and show the prefix in front of it.
 */
public class PackIndexes {

    public static final String[] prefixes = {"to ", "the ", "an ", "a "};

    /**
     * Megabytes of the sound packs, as GameData.MARGINS and PADDINGS give them for the images:
     * row level - 1, column the pack's suffix number (data2_2.mp3 is row 1, column 2).
     */
    public static final int[][] SOUND_DATA_SIZES = {{0, 0, 0, 0}, {0, 0, 1, 1}, {0, 0, 1, 1}};
    public static final int[][] SOUND_PATCH_SIZES = {{0, 0, 0, 0}, {0, 0, 1, 1}, {0, 0, 1, 1}};
}
