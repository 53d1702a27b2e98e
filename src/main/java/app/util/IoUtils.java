package app.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    /**
     * Closes a stream, ignoring null and any error while closing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed. A runtime exception from close still propagates.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
