package com.alipay.apmobilesecuritysdk.store;

import android.content.Context;

import vendor.lib.security.client.base.storage.PrefsStorage;

/**
 * Reads the token cache settings: the expiry (-1 when not set) and the time each key was stored
 * (0 when never).
 */
public class TimestampUtil
{
  private static final String SETTINGS = "vkeyid_settings";

  public static long getCacheExpiry(Context context)
  {
    // A stored value that isn't a whole number throws NumberFormatException to the caller.
    return Long.parseLong(PrefsStorage.read(context, SETTINGS, "cache_expiry", "-1"));
  }

  public static long getTimestamp(Context context, String key)
  {
    return Long.parseLong(PrefsStorage.read(context, SETTINGS, key, "0"));
  }
}
