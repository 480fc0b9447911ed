package unnamed;

/** Stand-in for ExoPlayer's VideoDecoderHelper: only its DecoderException, named in AppUtils.readWavHeader's throws clause. */
public final class VideoDecoderHelper {

    public static class DecoderException extends Exception {
    }
}
