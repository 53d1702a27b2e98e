/*
 * Static entry point for image work that forwards every call to the singleton
 * app.image.loader.task.ImageLoader. All methods except init and getCachePath first run checkInit.
 * If the loader is not yet initialized, checkInit logs an error and the method returns early: void
 * methods do nothing, boolean queries give false, and file or bitmap lookups give null. So
 * init(config) has to run before any display, load, prefetch or cache query has an effect.
 */
package app.image;

import app.image.listener.BitmapResultCallback;
import app.image.listener.DisplayListener;
import app.image.listener.LoadListener;
import net.calnovan.LogHelper;
import app.image.loader.task.ImageLoaderConfig;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;

public class ImageLoader {

    /**
     * 根据图片显示到view上
     */
    public static void display(final String url, final View view,
                              final LoadListener loadListener) {
        if (!checkInit()) {
            return;
        }
        app.image.loader.task.ImageLoader.getInstance().displayWithLoadListener(url, view, loadListener);
    }

    public static boolean isCached(String url) {
        if (!checkInit()) {
            return false;
        }
        return app.image.loader.task.ImageLoader.getInstance().isCached(url);
    }


    /**
     * Looks up the singleton each time, so a later init is picked up without any state held here.
     */
    private static boolean checkInit() {
        app.image.loader.task.ImageLoader loader = app.image.loader.task.ImageLoader.getInstance();
        if (!loader.isInitialized()) {
            LogHelper.logErrorTagged("tag", "ImageLoader please init AppLoader first");
            return false;
        } else {
            return true;
        }
    }

    public static boolean hasCacheFile(String url) {
        if (!checkInit()) {
            return false;
        }
        return app.image.loader.task.ImageLoader.getInstance().isFileCached(url);
    }


    public static File getCacheFile(String url) {
        if (!checkInit()) {
            return null;
        }
        return app.image.loader.task.ImageLoader.getInstance().getCachedFile(url);
    }

    /**
     * Calls the loader's init and skips the init check, so it runs even before initialization.
     */
    public static void init(ImageLoaderConfig config) {
        app.image.loader.task.ImageLoader.getInstance().init(config);
    }

    public static String getCachePath() {
        // No init check here, so the directory is asked of the singleton even before init.
        return app.image.loader.task.ImageLoader.getInstance().getCacheDirectory();
    }

    public static void loadTo(String url, String outFile) {
        if (!checkInit()) {
            return;
        }
        // Passes null view and listener, so only the url and output file drive the load; load
        // repeats the init check.
        load(url, outFile, null, null);
    }

    public static void load(String url, String outFile, final View view, final DisplayListener loadListener) {
        if (!checkInit()) {
            return;
        }
        app.image.loader.task.ImageLoader.getInstance().display(url, outFile, view, loadListener);
    }

    public static void prefetch(String url) {
        if (!checkInit()) {
            return;
        }
        // Goes through displayInto with no view and no callback, so the bitmap-callback path runs
        // with nowhere to report the result.
        displayInto(url, null, null);
    }

    public static void displayResized(String url, final View view, int width, int height, BitmapResultCallback callback) {
        if (!checkInit()) {
            return;
        }
        app.image.loader.task.ImageLoader.getInstance().displayWithSize(url, view, width, height, callback);
    }

    public static void displayInto(String url, final View view,
                                   final BitmapResultCallback loadListener) {
        if (!checkInit()) {
            return;
        }
        app.image.loader.task.ImageLoader.getInstance().displayWithBitmapCallback(url, view, loadListener);
    }

    public static void displayVideoFrame(String videoUrl, final View view, int size, BitmapResultCallback loadListener) {
        if (!checkInit()) {
            return;
        }
        app.image.loader.task.ImageLoader.getInstance().displayVideoFrame(videoUrl, view, size,loadListener);
    }

    public static Bitmap getBitmap(String url) {
        if (!checkInit()) {
            return null;
        }
        // Reads the bitmap from the loader's cache only.
        return app.image.loader.task.ImageLoader.getInstance().getBitmapFromCache(url);
    }
}
