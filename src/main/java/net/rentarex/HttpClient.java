/*
 * Static entry point over the RequestManager singleton: init hands over the config, and each
 * request method first checks that the manager is initialized, throwing IllegalStateException
 * otherwise. submitRequest runs an ErrorReportTask, enqueueRequest adds a task that is skipped if
 * its full URL is already pending, and get builds an HttpRequestTask through submitWithRetries.
 */
package net.rentarex;

import app.http.client.HttpRequestTask;
import app.http.client.RequestManager;
import app.http.client.HttpClientConfig;
import net.rentarex.model.ResponseCallback;

import java.util.Map;

public class HttpClient {
   private static void ensureInitialized() {
      if (!RequestManager.getInstance().isInitialized()) {
         throw new IllegalStateException("please init TJHttpClient first");
      }
   }

   public static void init(HttpClientConfig config) {
      RequestManager.getInstance().init(config);
   }

   public static void submitRequest(String url, int code, Map<?, ?> params, ResponseCallback callback) {
      ensureInitialized();
      RequestManager.getInstance().executeRequest(url, code, params, callback);
   }

   public static void enqueueRequest(HttpRequestTask task) {
      ensureInitialized();
      RequestManager.getInstance().addRequest(task);
   }

   public static void get(String url, Map<?, ?> params, ResponseCallback callback) {
      ensureInitialized();
      // Plain GET requests are always queued with 0 retries, the lowest value the manager allows.
      RequestManager.getInstance().submitWithRetries(url, params, callback, 0);
   }
}
