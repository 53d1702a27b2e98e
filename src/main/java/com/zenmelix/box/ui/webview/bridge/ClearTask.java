/*
 * Worker-thread job behind CacheManager.clearCache: it deletes whichever storage groups the JSON
 * flags select, then posts ClearDoneRunnable to the main thread. A flag selects its group only
 * when it equals 1; missing flags default to 0.
 */
package com.zenmelix.box.ui.webview.bridge;

import com.lk.qqlib.apploader.AppLoaderFacade;
import com.lk.qqlib.base.ApplicationUtils;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;
import com.zenmelix.box.util.MainThreadHandler;
import com.zenmelix.box.util.file.FileUtils;

import org.json.JSONObject;

import app.image.ImageLoader;

class ClearTask implements Runnable {
    final JSONObject object;
    final ResultCallback<String> callback;

    ClearTask(CacheManager manager, JSONObject object, ResultCallback<String> callback) {
        this.object = object;
        this.callback = callback;
    }

    public void run() {
        int clearApk = object.optInt("clearApk", 0);
        int clearGame = object.optInt("clearGame", 0);
        int clearOther = object.optInt("clearOther", 0);

        if (clearApk == 1) {
            // Downloads are stopped before their folder is deleted, and their task records are
            // cleared afterwards, so no task is left running on or pointing at deleted files.
            WebDownloadBridge.getInstance().stopAllTasks();
            FileUtils.deleteFile(AppLoaderFacade.getDownloadPath());
            WebDownloadBridge.getInstance().clearTasks();
        }

        if (clearGame == 1) {
            FileUtils.deleteFile(ApplicationUtils.getApplication().getCacheDir());
            FileUtils.deleteFile(ApplicationUtils.getApplication().getExternalCacheDir());
        }

        if (clearOther == 1) {
            FileUtils.deleteFile(ImageLoader.getCachePath());
            FileUtils.deleteFile(ApplicationUtils.getApplication().getExternalFilesDir("qiqiVideo"));
        }

        // Success is reported whatever the flags were, so a request with all flags 0 still yields
        // {"result":1}.
        MainThreadHandler.getInstance().post(new ClearDoneRunnable(this));
    }
}
