/*
 * Holds the outcome of one HTTP request: the HTTP status, the reply's code and message, its raw
 * text and parsed JSON data, plus the request URL and body. Subclasses inherit plain getters and
 * setters, and every field stays 0 or null until its setter runs.
 */
package app.http.client;

import org.json.JSONObject;

public abstract class BaseResponse {
   private int status;
   /**
    * Parsed JSON form of the reply; getData returns null until setData is called.
    */
   private JSONObject data;
   private String requestUrl;
   private String requestBody;
   private int code;
   private String msg;
   private String response;

   public JSONObject getData() {
      return this.data;
   }

   /**
    * The reply's code, or the client's own error code (10005 to 10050) when it got no usable reply.
    */
   public int getCode() {
      return this.code;
   }

   public String getMsg() {
      return this.msg;
   }

   public String getResponse() {
      return this.response;
   }

   public String getRequestUrl() {
      return this.requestUrl;
   }

   public String getRequestBody() {
      return this.requestBody;
   }

   public int getStatus() {
      return this.status;
   }

   public void setData(JSONObject data) {
      this.data = data;
   }

   public void setCode(int code) {
      this.code = code;
   }

   public void setMsg(String msg) {
      this.msg = msg;
   }

   public void setResponse(String response) {
      this.response = response;
   }

   public void setRequestBody(String requestBody) {
      this.requestBody = requestBody;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public void setRequestUrl(String requestUrl) {
      this.requestUrl = requestUrl;
   }
}
