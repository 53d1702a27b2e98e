/*
 * Base reply: success starts false and resultCode starts empty.
 */
package datareport.model;

/**
 * 请求返回的基础对象
 */
public class BaseResponse {

    public boolean success = false;

    public String resultCode="";

}
