/*
 * Counts down left on every read and skip, and reports the end once left reaches zero.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads at most limit bytes of the wrapped stream, then reports its end. */
public class BoundedInputStream extends FilterInputStream {
    /**
     * Bytes still allowed; it only ever shrinks.
     */
    public long left;

    public BoundedInputStream(InputStream in, long limit) {
        super(in);
        this.left = limit;
    }

    @Override
    public int read() throws IOException {
        if (left <= 0) return -1;
        int b = super.read();
        if (b >= 0) left--;
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (left <= 0) return -1;
        // Caps the request to what is left: with left 3 and count 10, at most 3 bytes are asked
        // for.
        int n = super.read(buffer, offset, (int) Math.min(count, left));
        if (n > 0) left -= n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(Math.min(n, left));
        left -= skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(super.available(), left);
    }

    @Override
    public boolean markSupported() {
        // A reset would rewind the stream without restoring left, so marking is refused.
        return false;
    }
}
