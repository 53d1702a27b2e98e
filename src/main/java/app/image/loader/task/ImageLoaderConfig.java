/*
 * Holds the loader settings produced by ConfigBuilder: disk and network executors, thread counts,
 * queue order, disk and memory caches, and the cacheEnabled flag. The builder constructor creates
 * both pools and both caches at once from its field defaults, so the pools always use 3 core
 * threads, 3 maximum threads and FIFO order. Only setCacheEnabled can change anything before
 * build. The disk cache directory lives under the app's external files area when available, with
 * an internal-storage fallback.
 */
package app.image.loader.task;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * 封装图片加载器的参数配置
 */
public final class ImageLoaderConfig {

    final Executor diskExecutor;
    final Executor networkExecutor;

    final int coreThreadCount;
    final int maxThreadCount;
    final LoadOrder queueType;

    final BitmapDiskCache diskCache;
    final BitmapMemoryCache memoryCache;

    /**
     * Not final; the download task passes it to UrlResolver.resolve for each request.
     */
    boolean cacheEnabled;

    private ImageLoaderConfig(ConfigBuilder builder) {
        diskExecutor = builder.diskExecutor;
        networkExecutor = builder.networkExecutor;
        coreThreadCount = builder.coreThreadCount;
        maxThreadCount = builder.maxThreadCount;
        queueType = builder.queueType;
        diskCache = builder.diskCacheConfig;
        memoryCache = builder.memoryCache;
        cacheEnabled = builder.cacheEnabled;
    }

    public static class ConfigBuilder {
        private Executor diskExecutor = null;
        private Executor networkExecutor = null;
        private int coreThreadCount = 3;
        private int maxThreadCount = 3;
        private LoadOrder queueType = LoadOrder.FIFO;
        private BitmapMemoryCache memoryCache = null;
        private BitmapDiskCache diskCacheConfig = null;
        private boolean cacheEnabled = true;

        private Context appContext;
        private String cacheDirectoryPath;

        /**
         * Stores the application context rather than the given one, so the builder does not hold
         * on to an Activity.
         */
        public ConfigBuilder(Context context) {
            appContext = context.getApplicationContext();
            // getExternalFilesDir can return null when external storage is unavailable; the
            // resulting exception falls through to the internal path.
            try {
                // cacheDirectoryPath is like "sdcard/Android/data/[app_package_name]/files/appDownload/image"
                this.cacheDirectoryPath = appContext.getExternalFilesDir("appDownload")
                        .getAbsolutePath()
                        + File.separator
                        + "image";
            }catch (Exception e){
                //异常时，缓存在内部路径
                this.cacheDirectoryPath = appContext.getFilesDir().getAbsolutePath()
                        + File.separator
                        + "appDownload" + File.separator + "image";
            }
            // Reads the field defaults at this point, so each pool gets 3 core and 3 maximum
            // threads in FIFO order.
            this.diskExecutor = ExecutorFactory.createPool(coreThreadCount, maxThreadCount, queueType);
            this.networkExecutor = ExecutorFactory.createPool(coreThreadCount, maxThreadCount, queueType);
            this.diskCacheConfig = new BitmapDiskCache();
            this.diskCacheConfig.setCacheDir(cacheDirectoryPath);
            this.memoryCache = new BitmapMemoryCache();
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }

        /**
         * Returns the builder so calls can be chained before build.
         */
        public ConfigBuilder setCacheEnabled(boolean enabled) {
            this.cacheEnabled = enabled;
            return this;
        }
    }
}
