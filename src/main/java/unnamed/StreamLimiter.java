package unnamed;

import java.io.InputStream;

public final class StreamLimiter {
    static {
        // Runs once, when this class is first used, before limit returns.
        new ZipLoader();
    }

    // Wraps the stream so that at most 1 MiB can be read from it.
    public static InputStream limit(InputStream inputStream) {
        return new LimitedInputStream(inputStream, 1048576L);
    }
}
