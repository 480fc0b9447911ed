package unnamed;

public enum BufferLevel
{
    /**
     * The memory class limit (MB) doubles at each level while the sample size halves, so their
     * product is always 64.
     */
    LOW(16, 4),
    MEDIUM(32, 2),
    HIGH(64, 1);

    public final int maxMemoryMb;
    public final int sampleSize;

    BufferLevel(int maxMemoryMb, int sampleSize)
    {
        this.maxMemoryMb = maxMemoryMb;
        this.sampleSize = sampleSize;
    }
}
