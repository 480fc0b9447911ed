/*
 * Immutable snapshot of playback position, period, loading flag, playback state and track data;
 * each with method returns a new PlayState changing one aspect and keeping the rest. Only
 * bufferedPositionUs and totalBufferedUs are mutable, volatile so writes from one thread are
 * visible to others, and every copy except withNewPeriod carries them over explicitly because the
 * constructor resets them.
 */
package unnamed;

public final class PlayState {

    public final Sx timeline;
    public final kD trackSelection;
    public final dC trackGroups;
    /**
     * Starts equal to requestedPositionUs in every new instance.
     */
    public volatile long bufferedPositionUs;
    public volatile long totalBufferedUs;
    public final Object periodUid;
    public final MB.a periodId;
    public final boolean isLoading;
    public final int playbackState;
    public final long contentPositionUs;
    public final long requestedPositionUs;

    public PlayState(Sx timeline, long startPositionUs, dC trackGroups, kD trackSelection) {
        // Starting state: no period uid, a period id built from 0, content position set to the
        // fixed constant -9223372036854775807, playback state 1 and not loading.
        this(timeline, null, new MB.a(0), startPositionUs, -9223372036854775807L, 1, false, trackGroups, trackSelection);
    }

    public PlayState withAdjustedPeriod(int i) {
        // Replaces the period id with periodId.a(i) and keeps every other value, including the
        // buffered positions.
        PlayState playState = new PlayState(this.timeline, this.periodUid, this.periodId.a(i), this.requestedPositionUs, this.contentPositionUs, this.playbackState, this.isLoading, this.trackGroups, this.trackSelection);
        playState.bufferedPositionUs = this.bufferedPositionUs;
        playState.totalBufferedUs = this.totalBufferedUs;
        return playState;
    }

    public PlayState withNewPeriod(MB.a newPeriodId, long requestedContentPositionUs, long positionUs) {
        // Buffering restarts at requestedContentPositionUs because the buffered fields are not
        // copied; contentPositionUs takes positionUs only when newPeriodId.a() is true, otherwise
        // the same constant as the starting state.
        return new PlayState(this.timeline, this.periodUid, newPeriodId, requestedContentPositionUs, newPeriodId.a() ? positionUs : -9223372036854775807L, this.playbackState, this.isLoading, this.trackGroups, this.trackSelection);
    }

    public PlayState withTimeline(Sx timeline, Object obj) {
        // Swaps timeline and period uid together, keeping the period id and positions.
        PlayState playState = new PlayState(timeline, obj, this.periodId, this.requestedPositionUs, this.contentPositionUs, this.playbackState, this.isLoading, this.trackGroups, this.trackSelection);
        playState.bufferedPositionUs = this.bufferedPositionUs;
        playState.totalBufferedUs = this.totalBufferedUs;
        return playState;
    }

    public PlayState withLoading(boolean loading) {
        PlayState playState = new PlayState(this.timeline, this.periodUid, this.periodId, this.requestedPositionUs, this.contentPositionUs, this.playbackState, loading, this.trackGroups, this.trackSelection);
        playState.bufferedPositionUs = this.bufferedPositionUs;
        playState.totalBufferedUs = this.totalBufferedUs;
        return playState;
    }

    public PlayState withTrackInfo(dC trackGroups, kD trackSelectorResult) {
        // Replaces track groups and selection as a pair.
        PlayState playState = new PlayState(this.timeline, this.periodUid, this.periodId, this.requestedPositionUs, this.contentPositionUs, this.playbackState, this.isLoading, trackGroups, trackSelectorResult);
        playState.bufferedPositionUs = this.bufferedPositionUs;
        playState.totalBufferedUs = this.totalBufferedUs;
        return playState;
    }

    public PlayState withPlaybackState(int playbackState) {
        PlayState playState = new PlayState(this.timeline, this.periodUid, this.periodId, this.requestedPositionUs, this.contentPositionUs, playbackState, this.isLoading, this.trackGroups, this.trackSelection);
        playState.bufferedPositionUs = this.bufferedPositionUs;
        playState.totalBufferedUs = this.totalBufferedUs;
        return playState;
    }

    public PlayState(Sx timeline, Object periodUid, MB.a periodId, long requestedPositionUs, long contentPositionUs, int playbackState, boolean isLoading, dC trackGroups, kD trackSelection) {
        this.timeline = timeline;
        this.periodUid = periodUid;
        this.periodId = periodId;
        this.requestedPositionUs = requestedPositionUs;
        this.contentPositionUs = contentPositionUs;
        // Both buffered fields begin at the requested position; copying methods overwrite them
        // afterwards.
        this.bufferedPositionUs = requestedPositionUs;
        this.totalBufferedUs = requestedPositionUs;
        this.playbackState = playbackState;
        this.isLoading = isLoading;
        this.trackGroups = trackGroups;
        this.trackSelection = trackSelection;
    }
}
