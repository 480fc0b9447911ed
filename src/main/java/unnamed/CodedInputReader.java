/*
 * Abstract reader of a tag-based binary message format: subclasses supply the typed reads, tag
 * checks and nested byte limits, while this class holds the recursion settings and offers zigzag
 * decoding and a factory over a byte array slice.
 */
package unnamed;

public abstract class CodedInputReader {

    public int recursionDepth;

    public Jwa extensionRegistry;

    public int recursionLimit;

    public CodedInputReader() {
        // Default limit until setRecursionLimit replaces it.
        this.recursionLimit = 100;
    }

    public CodedInputReader(Hwa token) {
        this();
    }

    public static CodedInputReader newInstance(byte[] input, int offset, int length) {
        Kwa reader = new Kwa(input, offset, length, false, null);

        try {
            // Caps reading at length bytes; an nxa from pushLimit is rethrown unchecked as
            // IllegalArgumentException.
            reader.pushLimit(length);
        } catch (nxa e) {
            throw new IllegalArgumentException(e);
        }

        return reader;
    }

    public abstract int readInt32();

    public abstract void checkLastTagWas(int tag) throws nxa;

    public abstract double readDouble();

    public abstract void popLimit(int oldLimit) throws nxa;

    public abstract boolean readBool();

    public abstract boolean skipField(int tag) throws nxa;

    public abstract long readInt64();

    public abstract <T extends Nxa> T readMessage(Uxa<T> parser, Rwa extensionRegistry) throws nxa;

    public abstract int readUInt32();

    public abstract int pushLimit(int byteLimit) throws nxa;

    public abstract float readFloat();

    public abstract boolean isAtEnd();

    public abstract int getBytesUntilLimit();

    /**
     * Returns the previous limit so a caller can restore it; negative limits throw.
     */
    public final int setRecursionLimit(int limit) {
        if (limit < 0) {
            throw new IllegalArgumentException(StringUtils.concat(47, "Recursion limit cannot be negative: ", limit));
        } else {
            int oldLimit = this.recursionLimit;
            this.recursionLimit = limit;
            return oldLimit;
        }
    }

    public static long zigZagDecode64(long n) {
        // Maps zigzag form back to signed: 3 gives 1 ^ -1 = -2, 4 gives 2 ^ 0 = 2.
        return n >>> 1 ^ -(n & 1L);
    }

    public static int zigZagDecode32(int n) {
        return n >>> 1 ^ -(n & 1);
    }
}
