/*
 * Player renderer contract that adds a stream format, ready and ended checks, and timed render
 * calls.
 */
package unnamed;

/**
 * Renders sample data.
 */
public interface SampleRenderer extends Player.Renderer {

    TrackGroups getStreamFormat();

    boolean isReady();

    boolean isEnded();

    void render(long positionUs, long elapsedRealtimeUs) throws RendererException;

}
