package unnamed;

/** Stand-in for ExoPlayer's MediaCodecSelector: only its QueryException, named in AppUtils.readWavHeader's throws clause. */
public final class MediaCodecSelector {

    public static class QueryException extends Exception {
    }
}
