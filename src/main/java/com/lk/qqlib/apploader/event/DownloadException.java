/*
 * A checked exception for download failures that carries two integer values, a type and a code,
 * which are read back through its getters.
 */
package com.lk.qqlib.apploader.event;

public class DownloadException extends Exception {

    private int type;
    private int code;

    public DownloadException(int type, int code) {
        this.type = type;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public DownloadException setDetail(String message) {
        return this;
    }

    public DownloadException setCause(Throwable cause) {
        return this;
    }

}
