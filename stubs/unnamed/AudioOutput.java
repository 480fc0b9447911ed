package unnamed;

/** Stand-in for ExoPlayer's AudioOutput: only its InitializationException, named in AppUtils.readWavHeader's throws clause. */
public final class AudioOutput {

    public static class InitializationException extends Exception {
    }
}
