package com.alipay.apmobilesecuritysdk.log;

import android.util.Log;

public class ErrorReporter
{
  public static void report(Throwable throwable)
  {
    // Logs at warn level only. Nothing is rethrown.
    Log.w("APSecuritySdk", "error", throwable);
  }
}
