package unnamed;

/** Stand-in for ExoPlayer's DefaultLoadControl; MediaPlayer does its own buffering. */
public class LoadControl {
}
