/*
 * Callback interface receiving either an OAID result with its extra string, or an error.
 */
package com.lk.oaid;

public interface IGetter {
    void onOAIDGetComplete(String oaid, String extra);

    void onOAIDGetError(ErrorCode error, Exception exception);
}
