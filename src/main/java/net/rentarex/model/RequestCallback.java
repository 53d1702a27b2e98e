package net.rentarex.model;

/**
 * Tracks pending requests: a finished or cancelled request gives up its key.
 */
public interface RequestCallback {
    /**
     * Takes the key the request was tracked under.
     */
    void cancel(String key);
}
