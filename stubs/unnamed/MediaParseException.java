package unnamed;

/** Stand-in for ExoPlayer's parser exception: media data that does not match its format. */
public class MediaParseException extends Exception {

    public MediaParseException(String message) {
        super(message);
    }
}
