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

    public int getDetail() {
        return detail;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the same instance so calls can be chained after the constructor.
     */
    public DownloadException withMessage(String message) {
        return this;
    }

    public DownloadException withCause(Throwable cause) {
        return this;
    }

}
