package unnamed;

/** Stand-in for ExoPlayer's WAV header: the fields of the fmt chunk and the PCM encoding. */
public final class WavHeader {

    public final int numChannels;
    public final int sampleRateHz;
    public final int averageBytesPerSecond;
    public final int blockAlignment;
    public final int bitsPerSample;
    public final int encoding;

    public WavHeader(int numChannels, int sampleRateHz, int averageBytesPerSecond, int blockAlignment, int bitsPerSample, int encoding) {
        this.numChannels = numChannels;
        this.sampleRateHz = sampleRateHz;
        this.averageBytesPerSecond = averageBytesPerSecond;
        this.blockAlignment = blockAlignment;
        this.bitsPerSample = bitsPerSample;
        this.encoding = encoding;
    }
}
