package app.http.client;

import org.json.JSONObject;

/**
 * Plain response holder with no validation. Fields stay at their defaults (0 or null) until set.
 */
public abstract class BaseResponse {
   private int code;
   private JSONObject data;
   private String encoding;
   private String message;
   private int retryCount;
   private String tag;
   private String url;

   public JSONObject getData() {
      return this.data;
   }

   /**
    * The retry count is only stored here and is not enforced by this class.
    */
   public int getRetryCount() {
      return this.retryCount;
   }

   public String getTag() {
      return this.tag;
   }

   public String getUrl() {
      return this.url;
   }

   public String getEncoding() {
      return this.encoding;
   }

   public String getMessage() {
      return this.message;
   }

   public int getCode() {
      return this.code;
   }

   public void setData(JSONObject data) {
      this.data = data;
   }

   public void setRetryCount(int retryCount) {
      this.retryCount = retryCount;
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public void setCode(int code) {
      this.code = code;
   }

   public void setEncoding(String encoding) {
      this.encoding = encoding;
   }
}
