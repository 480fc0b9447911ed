package unnamed;

/**
 * Stand-in for ExoPlayer's parsable byte array: a byte array with a read position and a limit.
 * Multi-byte reads are big-endian unless their name says little-endian.
 */
public final class ParsableBuffer {

    public byte[] data;
    public int position;
    public int limit;

    public ParsableBuffer(int limit) {
        this(new byte[limit]);
    }

    public ParsableBuffer(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit) {
            throw new IllegalArgumentException("position " + position + " outside 0.." + limit);
        }
        this.position = position;
    }

    public void skipBytes(int count) {
        setPosition(position + count);
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readInt() {
        return readUnsignedByte() << 24 | readUnsignedByte() << 16 | readUnsignedByte() << 8 | readUnsignedByte();
    }

    public long readLong() {
        return (readInt() & 0xFFFFFFFFL) << 32 | (readInt() & 0xFFFFFFFFL);
    }

    /** Throws when the unsigned value does not fit in an int. */
    public int readUnsignedIntToInt() {
        return toInt(readInt() & 0xFFFFFFFFL);
    }

    public int readLittleEndianUnsignedShort() {
        return readUnsignedByte() | readUnsignedByte() << 8;
    }

    public long readLittleEndianUnsignedInt() {
        return (readLittleEndianUnsignedShort() | (long) readLittleEndianUnsignedShort() << 16);
    }

    /** Throws when the unsigned value does not fit in an int. */
    public int readLittleEndianUnsignedIntToInt() {
        return toInt(readLittleEndianUnsignedInt());
    }

    private static int toInt(long value) {
        if (value > Integer.MAX_VALUE) {
            throw new IllegalStateException("Top bit not zero: " + value);
        }
        return (int) value;
    }
}
