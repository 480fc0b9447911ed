package unnamed;

/**
 * Stand-in for ExoPlayer's DefaultTrackSelector. A single local audio file has one track, so
 * there is nothing to select.
 */
public class BandwidthMeter {
    public BandwidthMeter(Object adaptiveTrackSelectionFactory) {
    }
}
