package com.alipay.sdk.app;

/**
 * 支付结果状态码及其说明
 */
public enum ResultStatus
{
  FAILED(4000, "系统繁忙，请稍后再试"),
  PARAMS_ERROR(4001, "参数错误"),
  DOUBLE_REQUEST(5000, "重复请求"),
  CANCELED(6001, "用户取消");

  private final int code;
  private final String memo;

  ResultStatus(int code, String memo)
  {
    this.code = code;
    this.memo = memo;
  }

  /**
   * An unknown code gives FAILED.
   */
  public static ResultStatus fromCode(int code)
  {
    // The four codes are distinct, so at most one constant matches.
    for (ResultStatus status : values())
      if (status.code == code)
        return status;
    return FAILED;
  }

  public int getCode()
  {
    return code;
  }

  public String getMemo()
  {
    return memo;
  }
}
