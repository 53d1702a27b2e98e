/*
 * Holds the executor that HTTP requests run on, built through a Builder whose constructor creates
 * a thread pool from its default sizes and queue order; the tag and retry count are collected by
 * the Builder but never reach the built config.
 */
package app.http.client;

import app.image.loader.task.ExecutorFactory;
import app.image.loader.task.LoadOrder;

import android.content.Context;

import java.util.concurrent.Executor;

public class HttpClientConfig {

    final Executor executor;

    /**
     * Only executor is kept; the other builder values are dropped.
     */
    public HttpClientConfig(Builder builder) {
        executor = builder.executor;
    }

    public static class Builder {
        private Context context;
        private Executor executor = null;
        private int corePoolSize = 1;
        private int maxPoolSize = 5;
        private LoadOrder queueType = LoadOrder.FIFO;

        private String tag;
        private int retryCount = 2;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
            // Field initializers run before this body, so the pool always gets core size 1, max
            // size 5 and FIFO order here.
            this.executor = ExecutorFactory.createPool(corePoolSize, maxPoolSize, queueType);
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public HttpClientConfig build() {
            return new HttpClientConfig(this);
        }

        public Builder setRetryCount(int retry) {
            // Values outside 0 to 2 are ignored silently: setRetryCount(5) keeps the current
            // value, which is 2 by default.
            if (retry >= 0 && retry <= 2) {
                this.retryCount = retry;
            }
            return this;
        }
    }
}
