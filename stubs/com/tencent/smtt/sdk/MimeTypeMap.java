package com.tencent.smtt.sdk;

/**
 * Stand-in for the Tencent X5 SDK's MIME type map: answers from android.webkit.MimeTypeMap.
 */
public class MimeTypeMap {

    private static final MimeTypeMap SINGLETON = new MimeTypeMap();

    private MimeTypeMap() {
    }

    public static MimeTypeMap getSingleton() {
        return SINGLETON;
    }

    /** The extension of the URL's file name, e.g. "png", or "" if there is none. */
    public static String getFileExtensionFromUrl(String url) {
        return android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
    }

    /** The MIME type for a file extension, or null if it is not known. */
    public String getMimeTypeFromExtension(String extension) {
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
