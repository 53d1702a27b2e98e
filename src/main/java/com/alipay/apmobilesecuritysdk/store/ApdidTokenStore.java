/*
 * Holds the current device and app identifier strings as process-wide static state, plus a map of
 * tokens cached by suffix. Values arrive in bulk from a BasicTokens or TokenSnapshot, or one at a
 * time through the setters. They leave through single getters or as a TokenSnapshot copy.
 * isCacheFresh compares a stored timestamp with a time-to-live so callers can tell whether cached
 * data may be reused, and clearAll resets everything to empty strings.
 */
package com.alipay.apmobilesecuritysdk.store;

import vendor.lib.security.client.base.common.StringUtils;

import com.alipay.apmobilesecuritysdk.log.ErrorReporter;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ApdidTokenStore
{
  private static String apdid = "";
  private static String utdid = "";
  private static String umid = "";
  private static String clientKey = "";
  private static String appKey = "";
  private static Map<String, String> tokenCache = new HashMap<String, String>();

  public static synchronized String getCachedToken(String suffix)
  {
    // Keys carry a fixed prefix, so suffix "a" maps to "apdidTokenCachea"; a missing or empty
    // entry yields "" rather than null.
    String key = "apdidTokenCache" + suffix;
    if (tokenCache.containsKey(key))
    {
      String value = tokenCache.get(key);
      if (StringUtils.isNotEmpty(value))
        return value;
    }
    return "";
  }

  public static synchronized void init()
  {
  }

  public static synchronized void setBasicTokens(BasicTokens basicTokens)
  {
    // Only three identifiers are copied; clientKey and appKey keep their previous values.
    if (basicTokens != null)
    {
      apdid = basicTokens.apdid;
      utdid = basicTokens.utdid;
      umid = basicTokens.umid;
    }
  }

  public static synchronized void setAllTokens(TokenSnapshot snapshot)
  {
    if (snapshot != null)
    {
      apdid = snapshot.apdid;
      utdid = snapshot.utdid;
      clientKey = snapshot.clientKey;
      appKey = snapshot.appKey;
      umid = snapshot.umid;
    }
  }

  public static synchronized void putCachedToken(String suffix, String token)
  {
    String key = "apdidTokenCache" + suffix;
    if (tokenCache.containsKey(key))
      tokenCache.remove(key);
    tokenCache.put(key, token);
  }

  // Fresh while the stored timestamp is within the configured expiry (one day by default).
  public static synchronized boolean isCacheFresh(Context context, String key)
  {
    long ttl = 86400000L;
    try
    {
      long cacheExpiry = TimestampUtil.getCacheExpiry(context);
      // A negative expiry leaves the default in place; an expiry of 0 makes every timestamp stale,
      // since no difference is below 0.
      if (cacheExpiry >= 0L)
        ttl = cacheExpiry;
    }
    catch (Throwable localThrowable1)
    {
    }
    try
    {
      // The absolute difference treats future timestamps like past ones; for example, a timestamp
      // stored 3600000 ms ago is fresh under the default 86400000 ms ttl.
      if (Math.abs(System.currentTimeMillis() - TimestampUtil.getTimestamp(context, key)) < ttl)
        return true;
    }
    catch (Throwable localThrowable2)
    {
      ErrorReporter.report(localThrowable2);
    }
    return false;
  }

  public static synchronized String getApdid()
  {
    return apdid;
  }

  public static void setApdid(String value)
  {
    apdid = value;
  }

  public static synchronized String getUtdid()
  {
    return utdid;
  }

  public static void setUtdid(String value)
  {
    utdid = value;
  }

  public static synchronized String getClientKey()
  {
    return clientKey;
  }

  public static void setClientKey(String value)
  {
    clientKey = value;
  }

  public static synchronized String getAppKey()
  {
    return appKey;
  }

  public static void setAppKey(String value)
  {
    appKey = value;
  }

  public static synchronized String getUmid()
  {
    return umid;
  }

  public static void setUmid(String value)
  {
    umid = value;
  }

  public static synchronized TokenSnapshot snapshot()
  {
    // The constructor takes umid before clientKey and appKey, which differs from the order of the
    // fields here.
    return new TokenSnapshot(apdid, utdid, umid, clientKey, appKey);
  }

  public static void clearAll()
  {
    tokenCache.clear();
    apdid = "";
    utdid = "";
    clientKey = "";
    appKey = "";
    umid = "";
  }
}
