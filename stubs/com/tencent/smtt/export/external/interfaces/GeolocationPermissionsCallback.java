package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the Tencent X5 SDK's geolocation permission callback; answers go to the system web
 * view's android.webkit.GeolocationPermissions.Callback.
 */
public interface GeolocationPermissionsCallback {

    /**
     * @param origin the origin that asked for the location
     * @param allow  whether it may use the location
     * @param retain whether the answer is kept for later requests
     */
    void invoke(String origin, boolean allow, boolean retain);
}
