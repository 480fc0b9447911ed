package unnamed;

/**
 * Copies subsets of a byte array to new arrays.
 */
public final class ByteRangeCopier implements ByteCopier {

    /**
     * The sequence argument is not stored or used.
     */
    public ByteRangeCopier(ByteSequence sequence) {
    }

    /**
     * {@inheritDoc}
     *
     * <p>The array returned will have exactly the requested size, and the contents will have been
     * copied using {@link System#arraycopy}.
     */
    @Override
    public final byte[] copyRange(byte[] input, int from, int length) {
        // length 0 gives an empty array; a negative length or out-of-range indices throw.
        byte[] result = new byte[length];
        System.arraycopy(input, from, result, 0, length);
        return result;
    }
}
