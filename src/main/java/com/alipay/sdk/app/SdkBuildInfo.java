package com.alipay.sdk.app;

/**
 * 构建信息: SDK 版本号及是否正式版
 */
public class SdkBuildInfo
{
  /**
   * Both values are fixed at build time and only read through the getters.
   */
  private static final String VERSION = "15.7.9";
  private static final boolean RELEASE = true;

  public static String getVersion()
  {
    return VERSION;
  }

  public static boolean isRelease()
  {
    return RELEASE;
  }
}
