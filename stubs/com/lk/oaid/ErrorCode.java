package com.lk.oaid;

/**
 * Stand-in for the OAID helper library's error codes (the library is not served).
 */
public enum ErrorCode {
    STATE_MANUFACTURER_NOSUPPORT,
    STATE_DEVICE_NOSUPPORT,
    STATE_CALL_PARAM,
    STATE_OCCUR_EXCEPTION,
    STATE_GET_FAIL,
    STATE_TIME_OUT
}
