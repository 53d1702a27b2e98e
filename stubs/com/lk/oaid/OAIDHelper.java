package com.lk.oaid;

import android.content.Context;

/**
 * Stand-in for the OAID helper library (a device-id provider, not served): it answers as a device
 * without an OAID provider does, with STATE_DEVICE_NOSUPPORT.
 */
public class OAIDHelper {
    public void getOaid(Context context, IGetter getter) {
        getter.onOAIDGetError(ErrorCode.STATE_DEVICE_NOSUPPORT, new Exception("this device has no OAID provider"));
    }
}
