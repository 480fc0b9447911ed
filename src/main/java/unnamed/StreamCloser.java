/*
 * Closes an input stream while swallowing any close failure, logging it as a warning.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class StreamCloser {
    public static final Logger LOGGER = Logger.getLogger(StreamCloser.class.getName());

    public static void closeQuietly(InputStream stream) {
        // A null stream is a no-op.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // The IOException is logged and not rethrown, so callers cannot detect a failed
                // close.
                LOGGER.logp(Level.WARNING, "com.google.common.io.Closeables", "close", "IOException thrown while closing Closeable.", e);
            }

        }
    }
}
