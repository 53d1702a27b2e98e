/*
 * Keeps the last payment result string and a boolean flag in static fields, and builds result
 * strings in the form resultStatus={code};memo={memo};result={result}.
 */
package com.alipay.sdk.app;

public class PayResultState
{
  private static String lastResult;
  private static boolean flagSet = false;

  public static String getLastResult()
  {
    return lastResult;
  }

  public static String formatResult(int code, String memo, String result)
  {
    // For example, code 1, memo "ok" and result "r" give resultStatus={1};memo={ok};result={r}.
    return "resultStatus={" + code + "};memo={" + memo + "};result={" + result + "}";
  }

  public static void setLastResult(String result)
  {
    lastResult = result;
  }

  public static void setFlagSet(boolean flag)
  {
    flagSet = flag;
  }

  public static String buildCanceledResult()
  {
    // The status is looked up by its own code, so the text uses whatever code and memo fromCode
    // returns, with an empty result part.
    ResultStatus status = ResultStatus.fromCode(ResultStatus.CANCELED.getCode());
    return formatResult(status.getCode(), status.getMemo(), "");
  }

  public static boolean isFlagSet()
  {
    return flagSet;
  }

  public static String buildDoubleRequestResult()
  {
    ResultStatus status = ResultStatus.fromCode(ResultStatus.DOUBLE_REQUEST.getCode());
    return formatResult(status.getCode(), status.getMemo(), "");
  }

  public static String buildParamsErrorResult()
  {
    ResultStatus status = ResultStatus.fromCode(ResultStatus.PARAMS_ERROR.getCode());
    return formatResult(status.getCode(), status.getMemo(), "");
  }
}
