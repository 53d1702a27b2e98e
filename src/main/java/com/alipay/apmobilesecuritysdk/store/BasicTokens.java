package com.alipay.apmobilesecuritysdk.store;

/**
 * A mutable holder. Fields stay null until assigned.
 */
public class BasicTokens
{
  public String apdid;
  public String utdid;
  public String umid;
}
