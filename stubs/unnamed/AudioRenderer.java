package unnamed;

/** Stand-in for ExoPlayer's AudioRenderer: only its WriteException, named in AppUtils.readWavHeader's throws clause. */
public final class AudioRenderer {

    public static class WriteException extends Exception {
    }
}
