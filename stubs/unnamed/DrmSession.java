package unnamed;

/** Stand-in for ExoPlayer's DrmSession: only its SessionException, named in AppUtils.readWavHeader's throws clause. */
public final class DrmSession {

    public static class SessionException extends Exception {
    }
}
