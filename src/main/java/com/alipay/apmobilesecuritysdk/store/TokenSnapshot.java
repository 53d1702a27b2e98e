package com.alipay.apmobilesecuritysdk.store;

/**
 * Holds the five tokens unchanged after construction. Nulls are kept as given.
 */
public class TokenSnapshot
{
  public final String apdid;
  public final String utdid;
  public final String umid;
  public final String clientKey;
  public final String appKey;

  public TokenSnapshot(String apdid, String utdid, String umid, String clientKey, String appKey)
  {
    this.apdid = apdid;
    this.utdid = utdid;
    this.umid = umid;
    this.clientKey = clientKey;
    this.appKey = appKey;
  }
}
