/*
 * Wraps one playback period that the PeriodSource creates, together with the state the player
 * needs for it: whether it is prepared, its renderer time offset, its track selection results and
 * one sample stream slot per renderer. When the period info has an end position, the created
 * period is wrapped in a ClippedPeriod, and release unwraps it again. applyTrackSelection asks the
 * selector for a new result and stores it only if it differs from the current one. seekToPosition
 * then applies that result to the period and fills sampleStreams. setTrackSelectorResult swaps
 * which result's selections are enabled. sampleStreams, mayRetainStreamFlags and the result arrays
 * are all indexed by renderer.
 */
package unnamed;

import android.util.Log;

/**
 * Holds a {@link PlaybackPeriod} with associated information.
 */
public final class MediaPeriodHolder {

    /**
     * The {@link PlaybackPeriod} wrapped by this class.
     */
    public final PlaybackPeriod mediaPeriod;
    /**
     * The unique identifier of the period.
     */
    public final Object uid;
    /**
     * One slot per renderer; sampleStreams and mayRetainStreamFlags are sized to match this array.
     */
    public final RendererSlot[] renderers;
    public final TrackChooser trackSelector;
    public final PeriodSource mediaSource;
    public PeriodInfo info;
    /**
     * Stored relative to the period start: the constructor subtracts info.startPositionUs. For
     * example, a passed offset of 1000000 and a start of 200000 give 800000.
     */
    public long rendererPositionOffset;
    /**
     * Set by seekToPosition when any renderer other than type 5 received a stream; isFullyBuffered
     * only checks the buffered position when this is true.
     */
    public boolean needsContinuity;
    /**
     * Until this is true, getRendererPositionUs returns the start position and isFullyBuffered
     * returns false.
     */
    public boolean prepared;
    public MediaPeriodHolder next;
    /**
     * The latest result from applyTrackSelection. seekToPosition reads it, so it must be non-null
     * before that call.
     */
    public TrackChoiceResult trackSelectorResult;
    public TrackGroupList trackSelectionInfo;
    public final SampleSource[] sampleStreams;
    public final boolean[] mayRetainStreamFlags;
    /**
     * The result whose selections are currently enabled. It is replaced only through
     * setTrackSelectorResult, and applyTrackSelection and seekToPosition compare against it.
     */
    public TrackChoiceResult previousTrackSelectorResult;

    public MediaPeriodHolder(RendererSlot[] renderers, long rendererPositionOffset, TrackChooser trackSelector,
                             BufferAllocator allocator, PeriodSource mediaSource, Object periodUid, PeriodInfo info) {
        this.renderers = renderers;
        this.rendererPositionOffset = rendererPositionOffset - info.startPositionUs;
        this.trackSelector = trackSelector;
        this.mediaSource = mediaSource;
        // A null uid is rejected before any field that depends on it is set.
        if (periodUid == null) {
            throw new NullPointerException();
        }
        this.uid = periodUid;
        this.info = info;
        sampleStreams = new SampleSource[renderers.length];
        mayRetainStreamFlags = new boolean[renderers.length];
        // mediaSource must be a BasePeriodSource, otherwise the cast throws here. The same cast is
        // repeated in release.
        PlaybackPeriod mediaPeriod = ((BasePeriodSource) mediaSource).createPeriod(info.id, allocator);
        // Long.MIN_VALUE marks a period with no end. Any other end position clips the period to
        // the range from 0 to that end.
        if (info.endPositionUs != Long.MIN_VALUE) {
            mediaPeriod = new ClippedPeriod(mediaPeriod, true, 0, info.endPositionUs);
        }
        this.mediaPeriod = mediaPeriod;
    }

    /**
     * Returns whether the period is prepared and, if it has enabled streams, fully buffered.
     */
    public boolean isFullyBuffered() {
        // A buffered position of Long.MIN_VALUE counts as fully buffered. When needsContinuity is
        // false, being prepared is enough.
        return prepared && (!needsContinuity || mediaPeriod.getBufferedPositionUs() == Long.MIN_VALUE);
    }

    /**
     * Releases the {@link PlaybackPeriod} wrapped by this class.
     */
    public void release() {
        // Passing null disables the selections of the current result and leaves none enabled
        // before the period goes away.
        setTrackSelectorResult(null);
        try {
            // Mirrors the constructor's wrapping: a clipped period is unwrapped, so the source
            // receives the inner period it created.
            if (info.endPositionUs != Long.MIN_VALUE) {
                ((BasePeriodSource) mediaSource).releasePeriod(((ClippedPeriod) mediaPeriod).period);
            } else {
                ((BasePeriodSource) mediaSource).releasePeriod(mediaPeriod);
            }
        } catch (RuntimeException e) {
            // A failed release is logged and swallowed, so callers never see the exception.
            Log.e("MediaPeriodHolder", "Period release failed.", e);
        }
    }

    /**
     * Returns the buffered position of the period in microseconds, or its start position if it is
     * not yet prepared.
     */
    public long getRendererPositionUs(boolean duringPreloadPhase) {
        // Before preparation the buffered position is not consulted at all.
        if (!prepared) {
            return info.startPositionUs;
        }
        long bufferedPositionUs = mediaPeriod.getBufferedPositionUs();
        // Only during preload is a Long.MIN_VALUE buffered position mapped to the period's
        // durationUs. Otherwise Long.MIN_VALUE is returned unchanged.
        return (bufferedPositionUs == Long.MIN_VALUE && duringPreloadPhase) ? info.durationUs
                : bufferedPositionUs;
    }

    /**
     * Selects tracks for the wrapped {@link PlaybackPeriod}.
     *
     * @return True if track selection changed, false otherwise.
     */
    public boolean applyTrackSelection(float playbackSpeed) throws PlayerException {
        // The selector sees every renderer slot plus the current trackSelectionInfo.
        TrackChoiceResult newTrackSelectorResult =
                trackSelector.selectTracks(renderers, trackSelectionInfo);
        TrackChoiceResult previous = previousTrackSelectorResult;
        boolean unchanged = false;
        // The result counts as unchanged only when a previous result exists, has the same number
        // of selections, and every index is equivalent. A null previous result or a different
        // length always counts as a change.
        if (previous != null && previous.selections.length == newTrackSelectorResult.selections.length) {
            unchanged = true;
            for (int i = 0; i < newTrackSelectorResult.selections.length; i++) {
                if (!newTrackSelectorResult.isEquivalent(previous, i)) {
                    unchanged = false;
                    break;
                }
            }
        }
        if (unchanged) {
            return false;
        }
        // previousTrackSelectorResult is left alone here; the swap happens later, in
        // seekToPosition.
        this.trackSelectorResult = newTrackSelectorResult;
        for (TrackChoice selection : trackSelectorResult.selections.getAll()) {
            if (selection != null) {
                // The playback speed is pushed to every non-null selection of the new result.
                selection.onPlaybackSpeed(playbackSpeed);
            }
        }
        return true;
    }

    /**
     * Applies trackSelectorResult to the period and returns the position the period settled on,
     * which may differ from positionUs. streamsResetFlags is filled by the period's selectTracks.
     */
    public long seekToPosition(long positionUs, boolean forceRecreateStreams,
                               boolean[] streamsResetFlags) {
        for (int i = 0; i < trackSelectorResult.length; i++) {
            mayRetainStreamFlags[i] = !forceRecreateStreams && trackSelectorResult.isEquivalent(
                    previousTrackSelectorResult, i);
        }
        // Renderers of track type 5 get a placeholder stream instead of a real one
        for (int i = 0; i < sampleStreams.length; i++) {
            // Slots of type 5 are cleared so that the period's selectTracks only ever sees real
            // streams in them.
            if (renderers[i].trackType == 5) {
                sampleStreams[i] = null;
            }
        }
        // The enabled selections are switched before the period is asked to select tracks with
        // them.
        setTrackSelectorResult(trackSelectorResult);
        TrackChoiceArray trackSelections = trackSelectorResult.selections;
        positionUs = mediaPeriod.selectTracks(trackSelections.getAll(), mayRetainStreamFlags, sampleStreams,
                streamsResetFlags, positionUs);
        for (int i = 0; i < sampleStreams.length; i++) {
            // A type-5 renderer gets a NoSampleStream only when the result enables it; disabled
            // ones stay null.
            if (renderers[i].trackType == 5 && trackSelectorResult.isRendererEnabled(i)) {
                sampleStreams[i] = new NoSampleStream();
            }
        }
        needsContinuity = false;
        // Checks that every non-null stream belongs to an enabled renderer, and that every null
        // slot has no choice at that index.
        for (int i = 0; i < sampleStreams.length; i++) {
            if (sampleStreams[i] != null) {
                AppUtils.checkState(trackSelectorResult.isRendererEnabled(i));
                if (renderers[i].trackType != 5) {
                    needsContinuity = true;
                }
            } else {
                AppUtils.checkState(trackSelections.choices[i] == null);
            }
        }
        return positionUs;
    }

    /**
     * The old result's selections are processed first and the new result's are enabled afterwards.
     * A null argument just leaves nothing enabled.
     */
    public final void setTrackSelectorResult(TrackChoiceResult trackSelectorResult) {
        disableTrackSelectionsInResult(previousTrackSelectorResult);
        previousTrackSelectorResult = trackSelectorResult;
        enableTrackSelectionsInResult(previousTrackSelectorResult);
    }

    /**
     * Receives the outgoing result from setTrackSelectorResult; null is ignored.
     */
    private void disableTrackSelectionsInResult(TrackChoiceResult trackSelectorResult) {
        if (trackSelectorResult != null) {
            for (int i = 0; i < trackSelectorResult.length; i++) {
                boolean rendererWasEnabled = trackSelectorResult.isRendererEnabled(i);
                TrackChoice trackSelection = trackSelectorResult.selections.choices[i];
                if (rendererWasEnabled && trackSelection != null) {
                    // Only checks the selection type; nothing else is done here
                    BaseTrackChoice baseSelection = (BaseTrackChoice) trackSelection;
                }
            }
        }
    }

    private void enableTrackSelectionsInResult(TrackChoiceResult trackSelectorResult) {
        if (trackSelectorResult != null) {
            for (int i = 0; i < trackSelectorResult.length; i++) {
                boolean rendererIsEnabled = trackSelectorResult.isRendererEnabled(i);
                TrackChoice trackSelection = trackSelectorResult.selections.choices[i];
                // Only renderers the result enables, and that have a non-null choice, get their
                // selection enabled.
                if (rendererIsEnabled && trackSelection != null) {
                    trackSelection.enable();
                }
            }
        }
    }
}
