/*
 * Keeps one process-wide manager that runs tasks on the executor from HttpClientConfig and records
 * each pending HttpRequestTask by its full URL, so a URL already in the map is not queued again.
 * init must run first: it stores the config and creates the Handler and the map, and later calls
 * are ignored. The manager passes itself to each task as the RequestCallback, and cancel removes a
 * key so that URL can be added again.
 */
package app.http.client;

import net.calnovan.LogHelper;
import net.rentarex.model.RequestCallback;
import net.rentarex.model.ResponseCallback;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class RequestManager implements RequestCallback {
   private static RequestManager instance;
   private HttpClientConfig config;
   private Handler handler;
   private HashMap<String, HttpRequestTask> pendingRequests;
   private final Object lock = new Object();

   private RequestManager() {
   }

   public static RequestManager getInstance() {
      if (instance == null) {
         synchronized(RequestManager.class) {
            if (instance == null) {
               instance = new RequestManager();
            }
         }
      }

      return instance;
   }

   @Override
   public void cancel(String key) {
      // The pending map is guarded by lock, while init synchronizes on the instance itself.
      synchronized(this.lock) {
         // An unknown key, or a call before init while the map is still null, changes nothing.
         if (this.pendingRequests != null && this.pendingRequests.containsKey(key)) {
            this.pendingRequests.remove(key);
         }
      }
   }

   public boolean isInitialized() {
      return this.config != null;
   }

   public synchronized void init(HttpClientConfig config) {
      if (this.config == null) {
         LogHelper.logDebugTagged("RequestManager", "ImageLoader FileLoader init()");
         this.config = config;
         this.handler = new Handler();
         this.pendingRequests = new HashMap<>();
      }
   }

   public void addRequest(HttpRequestTask task) {
      synchronized(this.lock) {
         // Before init the map is null, so the task is dropped the same way as a duplicate.
         if (this.pendingRequests == null || this.pendingRequests.containsKey(task.getFullUrl())) {
            LogHelper.logDebugTagged("RequestManager", "request already exist url key\uff1a" + task.getFullUrl());
            return;
         }

         this.pendingRequests.put(task.getFullUrl(), task);
      }

      // A shut-down executor skips the task, but its entry stays in the map until cancel removes
      // it.
      if (!((ExecutorService) this.config.executor).isShutdown()) {
         this.config.executor.execute(task);
      }
   }

   public void executeRequest(String url, int code, Map<?, ?> params, ResponseCallback callback) {
      // Report tasks bypass the map, so they are never checked for duplicates.
      ErrorReportTask task = new ErrorReportTask(url, code, params, callback, this, this.handler);
      if (!((ExecutorService) this.config.executor).isShutdown()) {
         this.config.executor.execute(task);
      }

   }

   public void submitWithRetries(String url, Map<?, ?> params, ResponseCallback callback, int maxRetries) {
      // The retry count is clamped to the range 0 to 2. For example, 5 becomes 2 and -1 becomes 0.
      if (maxRetries > 2) {
         maxRetries = 2;
      } else if (maxRetries < 0) {
         maxRetries = 0;
      }

      // The flag passed to the task is true only for URLs ending in "login".
      this.addRequest(new HttpRequestTask(url, params, callback, this, this.handler, url.endsWith("login"), maxRetries));
   }
}
