package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

/**
 * Stand-in for the Tencent X5 SDK's resource request: read from the system web view's
 * android.webkit.WebResourceRequest.
 */
public interface WebResourceRequest {

    /** The requested URL. */
    Uri getUrl();
}
