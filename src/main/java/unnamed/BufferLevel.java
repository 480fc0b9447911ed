package unnamed;

public enum BufferLevel
{
    /**
     * Capacity doubles at each level while weight halves, so capacity × weight is always 64.
     */
    LOW(16, 4),
    MEDIUM(32, 2),
    HIGH(64, 1);

    public final int capacity;
    public final int weight;

    BufferLevel(int capacity, int weight)
    {
        this.capacity = capacity;
        this.weight = weight;
    }
}
