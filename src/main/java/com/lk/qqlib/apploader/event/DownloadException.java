package com.lk.qqlib.apploader.event;

/**
 * Carries a numeric code and detail instead of a message, so listeners can branch on the failure
 * kind.
 */
public class DownloadException extends Exception {

    private int code;
    private int detail;

    public DownloadException(int code, int detail) {
        this.code = code;
        this.detail = detail;
    }

    public int getCode() {
        return detail;
    }

    public int getType() {
        return code;
    }

    /**
     * Returns the same instance so calls can be chained after the constructor.
     */
    public DownloadException setDetail(String message) {
        return this;
    }

    public DownloadException setCause(Throwable cause) {
        return this;
    }

}
