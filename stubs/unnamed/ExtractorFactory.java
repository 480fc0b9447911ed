package unnamed;

/** Stand-in for ExoPlayer's DefaultExtractorsFactory; MediaPlayer picks the container itself. */
public class ExtractorFactory {
}
