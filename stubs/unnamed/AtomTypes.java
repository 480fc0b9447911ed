package unnamed;

/** Stand-in for ExoPlayer's MP4 atom constants: the pssh box type and the full-atom version. */
public final class AtomTypes {

    public static final int TYPE_PSSH = MediaUtil.fourCc("pssh");

    /** A full atom's header int holds the version in its top byte and 24 bits of flags. */
    public static int parseFullAtomVersion(int fullAtomInt) {
        return (fullAtomInt >>> 24) & 0xFF;
    }
}
