/*
 * Reply model that adds status fields and helpers over the base success flag.
 */
package datareport.model;

import vendor.lib.security.client.base.common.StringUtils;

/**
 * 方便用户调用
 */
public class ReportResponse extends BaseResponse {

    public String successFlag;

    public String code;

    public String description = "";

    public String detail;

    public String message;

    public String traceId;

    public String appKey;
    public String bizCode;
    public String extra;

    /**
     * A null code reads as "0".
     */
    public String getCode(){
        return (code == null) ? "0" : code;
    }

    public boolean isSuccess(){
        return "1".equals(successFlag);
    }

    /**
     * Success with an empty appKey gives 2 and success with an appKey gives 1. Failure with
     * resultCode APPKEY_ERROR gives 3, and any other failure gives 2.
     */
    public int getStatus(){
        if(success){
            return StringUtils.isEmpty(appKey) ? 2 : 1;
        }
        return "APPKEY_ERROR".equals(resultCode) ? 3 : 2;
    }
}
