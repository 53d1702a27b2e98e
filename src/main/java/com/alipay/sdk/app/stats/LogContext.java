package com.alipay.sdk.app.stats;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects one business flow's stat events; getName renders them as the record sent to the
 * server.
 */
public class LogContext
{
  private final List<String> events = new ArrayList<String>();

  /**
   * Example: key "pay" with events "D,a,b," and "E,c,d,x" renders "pay|D,a,b,|E,c,d,x". A null key
   * renders as "".
   */
  public synchronized String getName(String key)
  {
    StringBuilder builder = new StringBuilder(key == null ? "" : key);
    for (String event : events)
      builder.append("|").append(event);
    return builder.toString();
  }

  public void logDebug(String key, String value)
  {
    // Debug entries carry an empty extra field, so they still have four comma-separated parts.
    add("D", key, value, "");
  }

  public void logWarning(String key, String value, String extra)
  {
    add("W", key, value, extra);
  }

  public void logError(String key, String value, Throwable throwable)
  {
    add("E", key, value, Log.getStackTraceString(throwable));
  }

  public void logDetailed(String key, String value, Throwable throwable, String extra)
  {
    // extra comes first, then a space, then the stack trace. A null extra appears as "null".
    add("E", key, value, extra + " " + Log.getStackTraceString(throwable));
  }

  public void logBlock(String key, String value, String extra)
  {
    add("B", key, value, extra);
  }

  /**
   * Synchronized on the same lock as getName, so rendering never sees the list mid-change.
   */
  private synchronized void add(String level, String key, String value, String extra)
  {
    events.add(level + "," + key + "," + value + "," + extra);
  }
}
