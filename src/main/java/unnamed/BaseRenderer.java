/*
 * Base for renderers that read samples from a replaceable SampleStream and shift their timing by
 * that stream's offset. replaceStream sets the stream, formats and offset that readSource applies
 * later. readSource moves buffer timestamps and format subsample offsets onto the renderer's
 * timeline and tracks end of stream. start moves state from 1 to 2. The empty hook methods are for
 * subclasses to override. canAcquireSession is a separate static check of whether DRM init data
 * can be used with an earlier session.
 */
package unnamed;

public abstract class BaseRenderer implements SampleRenderer {
    public RendererConfig configuration;
    public int index;
    /**
     * Lifecycle state: start requires 1 and sets 2.
     */
    public int state;
    public SampleStream stream;
    public Format[] streamFormats;
    /**
     * readSource adds this to every buffer timestamp and to any set subsample offset.
     */
    public long streamOffsetUs;
    /**
     * Once this is set, replaceStream fails its state check and readSource passes end of stream
     * through to the caller.
     */
    public boolean streamIsFinal;
    public final int trackType;
    /**
     * Starts true because no stream is installed yet. replaceStream clears it and readSource sets
     * it again on end of stream.
     */
    public boolean readEndOfStream;

    public BaseRenderer(int trackType) {
        this.trackType = trackType;
        this.readEndOfStream = true;
    }

    public final void replaceStream(Format[] formats, SampleStream stream, long offsetUs) {
        AppUtils.checkStateFlag(!streamIsFinal);
        this.stream = stream;
        readEndOfStream = false;
        this.streamFormats = formats;
        this.streamOffsetUs = offsetUs;
        // The hook runs after every field is updated, so overrides see the new stream and offset.
        onStreamChanged(formats, offsetUs);
    }

    public final void start() {
        AppUtils.checkStateFlag(state == 1);
        state = 2;
        onStarted();
    }

    public final int readSource(FormatHolder formatHolder, InputBuffer buffer, boolean formatRequired) {
        int result = stream.readData(formatHolder, buffer, formatRequired);
        final int NOTHING_READ = -3;
        final int FORMAT_READ = -5;
        final int BUFFER_READ = -4;

        if (result == BUFFER_READ) {
            if (buffer.isEndOfStream()) {
                readEndOfStream = true;
                // End of stream is returned as BUFFER_READ only for a final stream. Otherwise the
                // caller gets NOTHING_READ, while readEndOfStream still records that the end was
                // reached.
                return streamIsFinal ? BUFFER_READ : NOTHING_READ;
            }
            // Example: an offset of 2000000 and a sample time of 500 give 2000500.
            buffer.timeUs += streamOffsetUs;
        } else if (result == FORMAT_READ) {
            Format format = formatHolder.format;
            long subsampleOffsetUs = format.subsampleOffsetUs;
            // A subsample offset of Long.MAX_VALUE is left as it is, so it is never shifted past
            // the long range.
            if (subsampleOffsetUs != Long.MAX_VALUE) {
                formatHolder.format = format.copyWithSubsampleOffsetUs(subsampleOffsetUs + streamOffsetUs);
            }
        }
        return result;
    }

    /**
     * Unencrypted content always passes. Encrypted content with no earlier session fails, and a
     * session that holds init data passes. Otherwise the init data needs scheme data for the
     * session's UUID, or a single common PSSH entry, and then goes through the scheme type check.
     */
    public static boolean canAcquireSession(
            DrmSession<?> sessionDuringPreviousPeriod, DrmInitData drmInitDataFromFormat) {
        if (drmInitDataFromFormat == null) {
            // Content is not encrypted.
            return true;
        }
        if (sessionDuringPreviousPeriod == null) {
            return false;
        }
        // The cast throws ClassCastException for any other DrmSession type.
        DefaultDrmSessionManager sessionManager = (DefaultDrmSessionManager) sessionDuringPreviousPeriod;
        if (sessionManager.initData != null) {
            return true;
        }
        if (DefaultDrmSessionManager.selectSchemeData(drmInitDataFromFormat, sessionManager.uuid, true) == null) {
            // Doesn't have the right UUID.
            if (drmInitDataFromFormat.schemeCount == 1
                    && drmInitDataFromFormat.schemeDatas[0].matches(C.COMMON_PSSH_UUID)) {
                StringUtils.newBuilder("DrmInitData only contains common PSSH SchemeData. Assuming support for: ")
                        .append(sessionManager.uuid).toString();
            } else {
                return false;
            }
        }
        String schemeType = drmInitDataFromFormat.schemeType;
        // A null type, cenc, or any type other than the three listed ones passes on every SDK. The
        // listed types pass only when SDK_INT is 25 or higher.
        if (schemeType == null
                || "cenc".equals(schemeType)
                || !"cbc1".equals(schemeType) && !"".equals(schemeType) && !"cens".equals(schemeType)
                || Util.SDK_INT >= 25) {
            return true;
        }
        // The remaining scheme types need API 25.
        return false;
    }

    public abstract int supportsFormat(Format format) throws RendererException;

    @Override
    public void handleMessage(int what, Object obj) throws RendererException {
        // Do nothing.
    }

    public abstract void onPositionReset(long positionUs, boolean joining) throws RendererException;

    public void onEnabled(boolean joining) {
        // Do nothing.
    }

    public void onStreamChanged(Format[] formats, long offsetUs) {
        // Do nothing.
    }

    public final BaseRenderer getSelf() {
        return this;
    }

    public abstract void onDisabled();

    @Override
    public MediaClock getMediaClock() {
        return null;
    }

    public void onStarted() {
        // Do nothing.
    }

    public void onStopped() {
        // Do nothing.
    }

    public int getAdaptationSupport() {
        return 0;
    }

}
