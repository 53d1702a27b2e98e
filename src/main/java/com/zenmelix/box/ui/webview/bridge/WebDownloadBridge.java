/*
 * Connects an app-download loader to a web page. As a LoadResult listener, it turns each loader
 * callback into a small JSON event with the task id, URL and a numeric state, and pushes it to the
 * web view of the current activity. Its public methods let the page submit, start, pause, install,
 * launch, uninstall or remove tasks through AppLoaderFacade, always addressing tasks by URL. One
 * shared instance is registered as a loader callback by addTasks and detached by release.
 * getTaskStatesJson converts the loader's status codes into the same state numbers the callbacks
 * send, so polling and listening give one numbering.
 */
package com.zenmelix.box.ui.webview.bridge;

import android.text.TextUtils;

import com.lk.qqlib.apploader.AppLoaderFacade;
import com.lk.qqlib.apploader.download.DownloadTask;
import com.lk.qqlib.apploader.event.DownloadException;
import com.lk.qqlib.apploader.event.LoadResult;
import com.lk.qqlib.apploader.model.AppInfo;
import com.lk.qqlib.base.ApplicationUtils;
import com.zenmelix.box.util.MainThreadHandler;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.base.BaseApplication;
import com.zenmelix.box.ui.webview.bean.DownloadTaskInfoBean;
import com.zenmelix.box.ui.webview.WebViewBridge;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import corelib.common.base.app.PackageUtils;
import lib.common.core.toast.ToastUtils;
import corelib.common.base.util.AppPreferences;
import net.calnovan.LogHelper;

public class WebDownloadBridge implements LoadResult {

    /**
     * Delivers one event as the "wapDownTaskEvent" page notification. If there is no current
     * activity, it is finishing, or it has no web view, the event is dropped rather than queued. A
     * page shown later therefore learns task states only by calling getTaskStatesJson.
     */
    private void sendEventToWeb(String str) {
        LogHelper.logError("callbackToWeb  1 :" + str);
        BaseActivity currentActivity = BaseApplication.getInstance().getCurrentBaseActivity();
        if (currentActivity != null && !currentActivity.isFinishing()) {
            WebViewBridge webView = currentActivity.getWebView();
            if (webView != null) {
                webView.notifyPage("wapDownTaskEvent", str);
            }
        }
    }

    /**
     * Sends state 11, the same value getTaskStatesJson reports for loader status 1.
     */
    @Override
    public void onStart(AppInfo appInfo) {
        if (appInfo != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", appInfo.getId());
                obj.put("url", appInfo.getUrl());
                obj.put("state", 11);
                sendEventToWeb(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends state 1 with file_size set to the total and complete_size set to the bytes downloaded
     * so far, one event per loader progress callback.
     */
    @Override
    public void onProgress(AppInfo appInfo, long totalSize, long downloadSize) {
        if (appInfo != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", appInfo.getId());
                obj.put("url", appInfo.getUrl());
                obj.put("state", 1);
                obj.put("file_size", totalSize);
                obj.put("complete_size", downloadSize);
                sendEventToWeb(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends state 10, then may delete the downloaded APK. The deletion runs even if building or
     * sending the event failed.
     */
    @Override
    public void onSavePathSet(AppInfo appInfo, String path) {
        LogHelper.logError("onInstallComplete");
        if (appInfo != null) {
            LogHelper.logError("onInstallComplete1");
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", appInfo.getId());
                obj.put("url", appInfo.getUrl());
                obj.put("state", 10);
                sendEventToWeb(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A task is built from the same AppInfo only to read where the file was saved:
            // saveDir, separator, then fileName, so "dl" and "a.apk" give "dl/a.apk".
            // autoDeleteApk counts as true when it was never stored.
            DownloadTask task = AppLoaderFacade.createTask(appInfo);
            if (task != null && AppPreferences.getInstance().getBoolean("autoDeleteApk", true)) {
                deleteApkIfVerified(appInfo.getName(), appInfo.getPkg(), task.getTaskInfo().getSaveDir() + File.separator + task.getTaskInfo().getFileName());
            }
        }
    }

    /**
     * Sends state 5, the value getTaskStatesJson reports for loader status 7.
     */
    @Override
    public void onInstalling(AppInfo appInfo) {
        if (appInfo != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", appInfo.getId());
                obj.put("url", appInfo.getUrl());
                obj.put("state", 5);
                sendEventToWeb(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends state 8, the value getTaskStatesJson reports for loader status 10.
     */
    @Override
    public void onNotAllowed(AppInfo appInfo) {
        if (appInfo != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", appInfo.getId());
                obj.put("url", appInfo.getUrl());
                obj.put("state", 8);
                sendEventToWeb(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends state 2 without sizes. Compare onPaused, which sends state 3 and adds sizes when it
     * can.
     */
    @Override
    public void onPausing(AppInfo appInfo) {
        if (appInfo != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", appInfo.getId());
                obj.put("url", appInfo.getUrl());
                obj.put("state", 2);
                sendEventToWeb(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts a loader error into a toast and, for recognised cases, a state 9 event carrying
     * err_code and err_msg. A null AppInfo or exception is ignored.
     */
    @Override
    public void onError(AppInfo appInfo, DownloadException e) {
        if (appInfo != null && e != null) {
            LogHelper.logError("errorType:" + e.getType());
            // Error type 8 is dropped completely: it is logged above, but no toast and no event
            // follow.
            if (e.getType() != 8) {
                //0: default
                //1：下载链接异常
                //2：网络异常
                //3：磁盘空间不足
                //4：磁盘权限不足
                //6: other
                int err_code = 0;
                String err_msg = "";
                // Type 1 gives err_code 1; types 9 and 4 both give err_code 2, with a separate
                // message when the code is 43.
                if (e.getType() == 1) {
                    err_code = 1;
                    err_msg = "下载地址不正确，请联系客服";
                } else if (e.getType() == 9 || e.getType() == 4) {
                    err_code = 2;
                    if (e.getCode() == 43) {
                        err_msg = "当前网络需要验证才能使用";
                    } else {
                        err_msg = "网络异常，请检查";
                    }
                } else if (e.getType() == 2) {
                    // For type 2, only codes 22 and 23 are mapped. Any other code leaves err_code
                    // 0 and err_msg empty.
                    if (e.getCode() == 22) {
                        err_code = 3;
                        err_msg = "手机存储空间不足";
                    } else if (e.getCode() == 23) {
                        err_code = 4;
                        err_msg = "无读写存储权限";
                    }
                } else {
                    // Every type not matched above becomes err_code 6, with the type and code in
                    // the text: type 5 with code 12 gives a message ending in "5_12".
                    err_code = 6;
                    err_msg = "错误码：" + e.getType() + "_" + e.getCode();
                }
                // The toast is shown for every type except 8, including the err_code 0 case. It
                // appears before the decision whether to send an event.
                ToastUtils.getInstance().show(err_msg, 1);
                // err_code 0 suppresses the event, so the page hears nothing about type 2 errors
                // whose code is neither 22 nor 23.
                if (err_code != 0) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", appInfo.getId());
                        obj.put("url", appInfo.getUrl());
                        obj.put("state", 9);
                        obj.put("err_code", err_code);
                        obj.put("err_msg", err_msg);
                        sendEventToWeb(obj.toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends state 0, matching loader status 0 in getTaskStatesJson.
     */
    @Override
    public void onInit(AppInfo appInfo) {
        if (appInfo != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", appInfo.getId());
                obj.put("url", appInfo.getUrl());
                obj.put("state", 0);
                sendEventToWeb(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends state 4 whatever isBlock is; that flag does not change the event.
     */
    @Override
    public void onFinished(AppInfo appInfo, boolean isBlock) {
        if (appInfo != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", appInfo.getId());
                obj.put("url", appInfo.getUrl());
                obj.put("state", 4);
                sendEventToWeb(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends state -1, matching loader status -1 in getTaskStatesJson.
     */
    @Override
    public void onPrepared(AppInfo appInfo) {
        if (appInfo != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", appInfo.getId());
                obj.put("url", appInfo.getUrl());
                obj.put("state", -1);
                sendEventToWeb(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No event is sent for this callback.
     */
    @Override
    public void onAlreadyInstalled(AppInfo appInfo) {
    }

    /**
     * Sends state 7, the value getTaskStatesJson reports for loader status 8.
     */
    @Override
    public void onWaiting(AppInfo appInfo) {
        if (appInfo != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", appInfo.getId());
                obj.put("url", appInfo.getUrl());
                obj.put("state", 7);
                sendEventToWeb(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends state 6, the value getTaskStatesJson reports for loader status 9.
     */
    @Override
    public void onChecking(AppInfo appInfo) {
        if (appInfo != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", appInfo.getId());
                obj.put("url", appInfo.getUrl());
                obj.put("state", 6);
                sendEventToWeb(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends state 3, the value getTaskStatesJson reports for loader status 5.
     */
    @Override
    public void onPaused(AppInfo appInfo) {
        if (appInfo != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", appInfo.getId());
                obj.put("url", appInfo.getUrl());
                obj.put("state", 3);
                // The callback supplies no sizes, so they are read from task info built from the
                // AppInfo. Without task info, the event is still sent, just without file_size and
                // complete_size.
                DownloadTask task = AppLoaderFacade.createTask(appInfo);
                if (task != null && task.getTaskInfo() != null) {
                    long fsize = task.getTaskInfo().getFileSize();
                    long down_size = task.getTaskInfo().getDownloadedSize();
                    obj.put("file_size", fsize);
                    obj.put("complete_size", down_size);
                }
                sendEventToWeb(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No event is sent for this callback.
     */
    @Override
    public void onPending(AppInfo appInfo) {
    }

    /**
     * Registers this bridge, then submits and starts each usable task. Entries with an empty url
     * or pkg are skipped silently, and a null or empty list only registers.
     */
    public void addTasks(List<DownloadTaskInfoBean> tasks) {
        // Registration comes first so that callbacks raised while the tasks below start are
        // delivered here.
        registerListener();
        if (tasks != null && tasks.size() > 0) {
            for (DownloadTaskInfoBean bean : tasks) {
                if (!TextUtils.isEmpty(bean.url) && !TextUtils.isEmpty(bean.pkg)) {
                    AppInfo info = new AppInfo(bean.url);
                    info.setId(bean.id);
                    info.setPkg(bean.pkg);
                    info.setName(bean.name);
                    // An update forces the download and sets install_auto to 1. For example,
                    // isUpdate 1 with install_auto 0 ends with auto-install off.
                    if (bean.isUpdate == 1) {
                        info.setForceDown(true);
                        bean.install_auto = 1;
                    }
                    // install_auto 1 turns auto-install off; any other value, including 0, turns
                    // it on.
                    if (bean.install_auto == 1) {//不自动安装
                        info.setAutoInstall(false);
                    } else {
                        info.setAutoInstall(true);
                    }
                    // A null or empty MD5 list is not passed on, leaving the AppInfo's own value
                    // in place.
                    List<String> md5s = bean.file_md5;
                    if (md5s != null && md5s.size() > 0) {
                        info.setFileMd5(bean.file_md5);
                    }
                    // Submitting and starting both use the URL, which is the key every other
                    // method uses to find the task again.
                    AppLoaderFacade.submitTask(info);
                    AppLoaderFacade.startTask(bean.url);
                }
            }
        }
    }

    /**
     * Sends the page a "wapShowNonWifiDialog" notification with an empty JSON object. It uses the
     * same activity and web view checks as sendEventToWeb and drops the notification in the same
     * cases.
     */
    public void showNonWifiDialog() {
        final BaseActivity currentActivity = BaseApplication.getInstance().getCurrentBaseActivity();
        if (currentActivity != null && !currentActivity.isFinishing()) {
            WebViewBridge webView = currentActivity.getWebView();
            if (webView != null) {
                webView.notifyPage("wapShowNonWifiDialog", "{}");
            }
        }
    }

    /**
     * Deletes the file only when pkg is non-empty and that package is installed. The check is
     * installation only: no hash or version is compared. A missing file is skipped.
     */
    public void deleteApkIfVerified(String name, String pkg, final String path) {
        if (!TextUtils.isEmpty(pkg)) {
            if (PackageUtils.isInstalled(pkg)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
    
    /**
     * Returns the one shared instance. The JVM creates it when SingletonHolder is first touched,
     * which happens here.
     */
    public static WebDownloadBridge getInstance() {
        return SingletonHolder.instance;
    }

    private WebDownloadBridge() {
    }

    /**
     * The holder idiom defers creation until getInstance and relies on class initialisation for
     * thread-safe construction.
     */
    private static final class SingletonHolder {
        private static final WebDownloadBridge instance = new WebDownloadBridge();
    }

    /**
     * Adds this bridge to the loader's callbacks; every event above depends on it.
     */
    public void registerListener() {
        AppLoaderFacade.addCallback(this);
    }

    /**
     * Stops every task first, then detaches. Once detached, the page receives no events until
     * addTasks registers again.
     */
    public void release() {
        AppLoaderFacade.stopAll();
        AppLoaderFacade.removeCallback(WebDownloadBridge.this);
    }

    /**
     * natTaskDelete: pauses the task, and a second later AppLoaderFacade.removeTask deletes it with
     * its records and files.
     */
    public void deleteTaskDelayed(String id, final String url) {
        AppLoaderFacade.pauseTask(url);
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main-thread handler once the 1000 ms delay ends. Nothing here
                // cancels it, even if the task is started again in that second.
                AppLoaderFacade.removeTask(url);
            }
        }, 1000);
    }

    /**
     * Builds one {id, state} object per bean, looking up each task by its URL. A null or empty
     * list gives an empty array.
     */
    public JSONArray getTaskStatesJson(List<DownloadTaskInfoBean> tasks) {
        JSONArray array = new JSONArray();
        if (tasks != null && tasks.size() > 0) {
            try {
                for (DownloadTaskInfoBean bean : tasks) {
                    int temp_state = AppLoaderFacade.getTaskStatus(bean.url);
                    // loader states are mapped to the states the page expects; others pass through
                    int state = temp_state;
                    // For example, a loader status of 51 is reported as 2. Statuses 3 and 4, and
                    // any value not listed, are returned unchanged.
                    if (temp_state == -1) {
                        state = -1;
                    } else if (temp_state == 0) {
                        state = 0;
                    } else if (temp_state == 1) {
                        state = 11;
                    } else if (temp_state == 2) {
                        state = 1;
                    } else if (temp_state == 51) {
                        state = 2;
                    } else if (temp_state == 5) {
                        state = 3;
                    } else if (temp_state == 6) {
                        state = 4;
                    } else if (temp_state == 7) {
                        state = 5;
                    } else if (temp_state == 9) {
                        state = 6;
                    } else if (temp_state == 8) {
                        state = 7;
                    } else if (temp_state == 10) {
                        state = 8;
                    }
                    JSONObject object = new JSONObject();
                    object.put("id", bean.id);
                    object.put("state", state);
                    array.put(object);
                }
            } catch (Exception e) {
                // Any exception ends the loop, so the array keeps only the objects added before
                // the failure.
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Calls the loader's stopAll and then pauseAll, in that order.
     */
    public void stopAllTasks() {
        AppLoaderFacade.stopAll();
        AppLoaderFacade.pauseAll();
    }

    /**
     * Despite the name, this only asks the loader to check all states; no task is removed here.
     */
    public void clearTasks() {
        AppLoaderFacade.checkAllStates();
    }

    /**
     * Only pauses the task with this URL; id plays no part.
     */
    public void stopTask(String id, String url) {
        AppLoaderFacade.pauseTask(url);
    }

    /**
     * Actions 1 to 4 request start, pause, install and launch directly. Any other action picks a
     * step from the task's raw loader status.
     */
    public void handleTaskAction(String id, final String url, final int action) {
        // actions 1-4 are explicit requests; any other value acts on the task's current state
        if (action > 0 && action < 5) {
            switch (action) {
                case 1:
                    // When the task already has a download record, all running tasks are stopped
                    // before this one is started. A task without a record starts alongside the
                    // others.
                    if (AppLoaderFacade.getTask(url) != null && AppLoaderFacade.getTask(url).getAppInfo() != null && AppLoaderFacade.getTask(url).getAppInfo().hasDownRecord()) {
                        AppLoaderFacade.stopAll();
                    }
                    AppLoaderFacade.startDownload(url);
                    break;
                case 2:
                    AppLoaderFacade.pauseTask(url);
                    break;
                case 3:
                    AppLoaderFacade.installTask(url);
                    break;
                case 4:
                    if (AppLoaderFacade.getTask(url) != null && AppLoaderFacade.getTask(url).getAppInfo() != null) {
                        PackageUtils.launchApp(ApplicationUtils.getApplication(), AppLoaderFacade.getTask(url).getAppInfo().getPkg());
                    }
                    break;
            }
        } else {
            // This switch uses raw loader statuses, not the page states from getTaskStatesJson.
            // Raw 6, reported to the page as 4, means install here.
            int state = AppLoaderFacade.getTaskStatus(url);
            switch (state) {
                case 0:
                // Raw 0 and 5 both lead to a download start, with the same stop-all rule as action
                // 1.
                case 5:
                    if (AppLoaderFacade.getTask(url) != null && AppLoaderFacade.getTask(url).getAppInfo() != null && AppLoaderFacade.getTask(url).getAppInfo().hasDownRecord()) {
                        AppLoaderFacade.stopAll();
                    }
                    AppLoaderFacade.startDownload(url);
                    break;
                case 6:
                    AppLoaderFacade.installTask(url);
                    break;
                // Raw 8 launches the app by its package, if the task and its AppInfo exist.
                case 8:
                    if (AppLoaderFacade.getTask(url) != null && AppLoaderFacade.getTask(url).getAppInfo() != null) {
                        PackageUtils.launchApp(ApplicationUtils.getApplication(), AppLoaderFacade.getTask(url).getAppInfo().getPkg());
                    }
                    break;
                // Raw 10 uninstalls the task's package. Any status without a case here does
                // nothing.
                case 10:
                    if (AppLoaderFacade.getTask(url) != null && AppLoaderFacade.getTask(url).getAppInfo() != null) {
                        PackageUtils.uninstallApp(ApplicationUtils.getApplication(), AppLoaderFacade.getTask(url).getAppInfo().getPkg());
                    }
                    break;
            }
        }
    }
}
