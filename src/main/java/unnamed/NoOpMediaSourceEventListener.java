/*
 * Gives every callback declared here an empty body, so a subclass overrides only the source events
 * it cares about. The class is abstract and can only be used through such a subclass. The seven
 * callbacks cover period creation, release and reading start, three load outcomes and format
 * changes. Each receives the window index and the period id.
 */
package unnamed;

/**
 * An empty implementation of {@link SourceEventListener} which can be extended to implement
 * only the methods of interest.
 */
public abstract class NoOpMediaSourceEventListener implements SourceEventListener {
    @Override
    public void onPeriodCreated(int windowIndex, PeriodSource.PeriodId mediaPeriodId) {
    }

    /**
     * Load start, completion and cancellation receive both the load info and the load data, while
     * format changes receive only the load data.
     */
    @Override
    public void onLoadStarted(
            int windowIndex,
            PeriodSource.PeriodId mediaPeriodId,
            SourceEventListener.LoadInfo loadEventInfo,
            SourceEventListener.LoadData mediaLoadData) {
    }

    @Override
    public void onFormatChanged(
            int windowIndex, PeriodSource.PeriodId mediaPeriodId, SourceEventListener.LoadData mediaLoadData) {
    }

    @Override
    public void onPeriodReleased(int windowIndex, PeriodSource.PeriodId mediaPeriodId) {
    }

    @Override
    public void onLoadCompleted(
            int windowIndex,
            PeriodSource.PeriodId mediaPeriodId,
            SourceEventListener.LoadInfo loadEventInfo,
            SourceEventListener.LoadData mediaLoadData) {
    }

    @Override
    public void onReadingStarted(int windowIndex, PeriodSource.PeriodId mediaPeriodId) {
    }

    @Override
    public void onLoadCanceled(
            int windowIndex,
            PeriodSource.PeriodId mediaPeriodId,
            SourceEventListener.LoadInfo loadEventInfo,
            SourceEventListener.LoadData mediaLoadData) {
    }
}
