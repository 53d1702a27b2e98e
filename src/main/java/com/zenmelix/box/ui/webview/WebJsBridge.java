/*
 * Gives the page's JavaScript access to native features: clipboard, toasts, launching and
 * uninstalling apps, per-page key-value storage, page and app exit, login state, payments, H5
 * games, download tasks, cache settings, device and screen info, and media. Each entry point takes
 * a loosely typed argument and turns it into a JSONObject through toJsonObject. A null or
 * non-object argument gives null, which most methods treat as a no-op, a default return value or
 * an error toast through showInteractionError. Methods that return a value answer at once on the
 * calling thread. Methods that take a ResultCallback report back through onResult, usually after
 * posting their work to the main thread through mainHandler. The host WebViewBridge supplies the
 * current activity and does the payment, media, share and permission work, while login and SDK
 * state is kept in GlobalSettings statics and AppPreferences stores.
 */
package com.zenmelix.box.ui.webview;

import app.common.util.NetworkType;
import corelib.common.base.app.PackageUtils;
import corelib.common.base.app.UrlResolver;
import net.calnovan.LogHelper;
import lib.common.core.toast.ToastUtils;
import corelib.common.base.util.AppPreferences;
import app.util.DeviceInfo;
import app.util.JsonUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.lk.qqlib.apploader.AppLoaderFacade;
import com.lk.qqlib.apploader.download.LoaderSettings;
import com.lk.qqlib.base.ApplicationUtils;
import com.zenmelix.box.base.ActivityStack;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.data.bean.BaseDataBean;
import com.zenmelix.box.data.bean.H5GameBean;
import com.zenmelix.box.sdk.SdkHelper;
import com.zenmelix.box.ui.AuthActivity;
import com.zenmelix.box.ui.h5.H5GameBaseActivity;
import com.zenmelix.box.ui.h5.H5GameManager;
import com.zenmelix.box.ui.webview.aty.WebActivity;
import com.zenmelix.box.ui.webview.aty.WebX5Activity;
import com.zenmelix.box.ui.webview.bean.DownloadTaskData;
import com.zenmelix.box.ui.webview.bean.OneLoginData;
import com.zenmelix.box.ui.webview.bean.WebPageInfoBean;
import com.zenmelix.box.ui.webview.bridge.CacheManager;
import com.zenmelix.box.ui.webview.bridge.DeviceInfoCollector;
import com.zenmelix.box.ui.webview.bridge.EmulatorChecker;
import com.zenmelix.box.ui.webview.bridge.OneLoginManager;
import com.zenmelix.box.ui.webview.bridge.ThirdPartyAppsLoader;
import com.zenmelix.box.ui.webview.bridge.WebDownloadBridge;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;
import com.zenmelix.box.util.AppUpdateDialog;
import com.zenmelix.box.util.WindowHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Native methods exposed to the page's JavaScript.
 */
public class WebJsBridge {

    /**
     * Source of the current BaseActivity through getActivity, and target for payment, share,
     * media, permission, reload and long-press settings; every entry point that needs an activity
     * reaches it through here.
     */
    private WebViewBridge host;
    /**
     * Bound to the main Looper, so runnables posted here run on the UI thread whatever thread the
     * JavaScript call arrives on.
     */
    private Handler mainHandler;

    /**
     * The handler is built from Looper.getMainLooper() rather than the current thread's looper, so
     * the bridge can be constructed on any thread.
     */
    public WebJsBridge(WebViewBridge host) {
        this.host = host;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the calling thread and returns whatever UrlResolver.copyText returns, or 0 when the
     * argument is not a JSON object; a missing "text" field copies the empty string.
     */
    @JavascriptInterface
    public int natCopyText(Object data) {
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            String text = jsonObject.optString("text", "");
            return UrlResolver.copyText(host.getActivity(), text);
        }
        return 0;
    }

    /**
     * An empty or missing "msg" shows nothing. "duration" defaults to 0 and goes unchanged to
     * ToastUtils; only the display is posted to the main thread.
     */
    @JavascriptInterface
    public void natShowToast(Object data) {
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            String msg = jsonObject.optString("msg", "");
            int duration = jsonObject.optInt("duration", 0);
            if (!TextUtils.isEmpty(msg)) {
                mainHandler.post(() -> ToastUtils.getInstance().show(msg, duration));
            }
        }
    }

    /**
     * Reads the clipboard first, then treats "filters" as an allow-list: the text is returned only
     * if it contains at least one filter as a substring. Example: filters ["code"] with clipboard
     * "my code 12" returns it unchanged, while "hello" returns "". With no filters array or an
     * empty one, the text is returned unfiltered. An empty filter string matches any text, because
     * contains("") is true.
     */
    @JavascriptInterface
    public String natGetClipboardText(Object data) {
        String text = UrlResolver.getClipboardText(host.getActivity());
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null){
            JSONArray filters = jsonObject.optJSONArray("filters");
            if (filters != null && filters.length() > 0) {
               boolean filtered = false;
               for (int i = 0; i < filters.length(); ++i) {
                   String filter = filters.optString(i);
                   if (text.contains(filter)) {
                       filtered = true;
                       break;
                   }
               }
               if (!filtered) {
                   text = "";
               }
            }
        }
       // Logs the text after filtering, so it shows exactly what the page receives.
       LogHelper.logError("natGetClipboardText:" + text);
       return text;
    }

    /**
     * Parsing and validation happen inside applyStatusbarColor on the main thread, not here.
     */
    @JavascriptInterface
    public void natStatusbarColor(Object data) {
        mainHandler.post(() -> applyStatusbarColor(data));
    }

    /**
     * The callback receives UrlResolver.openUrl's result, or -1 when the argument is not a JSON
     * object. A missing "url" is passed on as "".
     */
    @JavascriptInterface
    public void natOpenUrl(Object data, ResultCallback<Integer> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = toJsonObject(data);
                if (jsonObject != null) {
                    String url = jsonObject.optString("url", "");
                    int ret = UrlResolver.openUrl(host.getActivity(), url);
                    callback.onResult(ret);
                } else {
                    callback.onResult(-1);
                }
            }
        });
    }

    /**
     * open app
     */
    @JavascriptInterface
    public int natOpenApp(Object data) {
        // Returns 1 as soon as the install check passes and the launch is posted, before the
        // launch has run. A missing package name and an uninstalled package both give 0.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            String pkgName = jsonObject.optString("package", "");
            if (!TextUtils.isEmpty(pkgName)) {
                if (PackageUtils.isInstalled(pkgName)) {
                    mainHandler.post(() -> openApp(pkgName));
                    return 1;
                }
            }
        }
        return 0;
    }
    /**
     * uninstall app
     */
    @JavascriptInterface
    public void natUninstallApp(Object data) {
        // An empty or missing "package" is ignored. Nothing is reported back to the page; the
        // uninstall request runs on the main thread against the current activity.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            String pkgName = jsonObject.optString("package", "");
            if (!TextUtils.isEmpty(pkgName)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PackageUtils.uninstallApp(host.getActivity(), pkgName);
                    }
                });
            }
        }
    }

    /**
     * app is install ?
     * @return
     *  0:not install
     *  1:has installed
     */
    @JavascriptInterface
    public int natAppIsInstalled(Object data) {
        // A missing or empty package name also returns 0, so the page cannot tell it apart from
        // "not installed".
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            String pkgName = jsonObject.optString("package", "");
            if (!TextUtils.isEmpty(pkgName)) {
                return PackageUtils.isInstalled(pkgName) ? 1 : 0;
            }
        }
        return 0;
    }

    /**
     * Picks the preference store by "dir": empty goes to the shared "qq_web_data" store, otherwise
     * to "qq_web_" plus dir. For example, dir "shop" with key "cart" writes to store
     * "qq_web_shop". A missing value is stored as "", and an empty key is ignored.
     * natGetDataFromNative and natClearNativeData build store names the same way, so the three
     * must change together.
     */
    @JavascriptInterface
    public void natSaveDataToNative(Object data) {
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            String key = jsonObject.optString("key", "");
            String value = jsonObject.optString("value", "");
            String pageKey = jsonObject.optString("dir", "");
            if (!TextUtils.isEmpty(key)) {
                if (TextUtils.isEmpty(pageKey)) {
                    AppPreferences.getStore("qq_web_data").putString(key, value);
                } else {
                    AppPreferences.getStore("qq_web_" + pageKey).putString(key, value);
                }
            }
        }
    }

    /**
     * Uses the same store selection as natSaveDataToNative. An empty key, a non-object argument
     * and a missing entry all return "", which the page cannot tell apart from a stored empty
     * string.
     */
    @JavascriptInterface
    public String natGetDataFromNative(Object data) {
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            String key = jsonObject.optString("key", "");
            String pageKey = jsonObject.optString("dir", "");
            if (!TextUtils.isEmpty(key)) {
                if (TextUtils.isEmpty(pageKey)) {
                    return AppPreferences.getStore("qq_web_data").getString(key, "");
                } else {
                    return AppPreferences.getStore("qq_web_" + pageKey).getString(key, "");
                }
            }
        }
        return "";
    }

    /**
     * With a "dir" value, only that page's store is cleared. Without one, including when the
     * argument is not a JSON object, control falls through and clears the shared "qq_web_data"
     * store.
     */
    @JavascriptInterface
    public void natClearNativeData(Object data) {
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            String pageKey = jsonObject.optString("dir", "");
            if (!TextUtils.isEmpty(pageKey)) {
                AppPreferences.getStore("qq_web_" + pageKey).clear();
                return;
            }
        }
        AppPreferences.getStore("qq_web_data").clear();
    }

    /**
     * key of the current page
     */
    @JavascriptInterface
    public String natGetWebKey(Object data) {
        // The argument is ignored; the key comes from the current activity.
        return host.getActivity().getPageKey();
    }

    /**
     * open  app's web page
     */
    @JavascriptInterface
    public void natOpenWebView(Object data) {
        // Maps the JSON onto WebPageInfoBean on the main thread. It opens WebX5Activity when
        // GlobalSettings.useX5 is set and WebActivity otherwise. When the mapping yields null,
        // nothing opens.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = toJsonObject(data);
                WebPageInfoBean pageInfo = JsonUtils.fromJsonObject(jsonObject, WebPageInfoBean.class);
                if (pageInfo != null) {
                    if (GlobalSettings.useX5) {
                        WebX5Activity.start(host.getActivity(), pageInfo);
                    } else {
                        WebActivity.start(host.getActivity(), pageInfo);
                    }
                }
            }
        });
    }

    /**
     * Finishes only the current page; natExitAPP calls finishAll instead.
     */
    @JavascriptInterface
    public void natExitWebView(Object data) {
        mainHandler.post(() -> exitWebView());
    }

    /**
     * "key" must be a JSON array. Each element is read with optString and defaults to "" before
     * the whole list goes to ActivityStack.finishByKeys. A plain string under "key" is not an
     * array, so nothing is finished.
     */
    @JavascriptInterface
    public void natExitWebViewByKey(Object data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = toJsonObject(data);
                if (jsonObject != null) {
                    JSONArray keys = jsonObject.optJSONArray("key");
                    if (keys != null) {
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < keys.length(); ++i) {
                            list.add(keys.optString(i, ""));
                        }
                        ActivityStack.finishByKeys(list);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void natExitAPP(Object data) {
        mainHandler.post(() -> exitApp());
    }

    /**
     * The whole object goes unchanged to SdkHelper.report on the main thread; a non-object
     * argument is dropped without a toast.
     */
    @JavascriptInterface
    public void natPayResult(Object data) {
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SdkHelper.report(jsonObject);
                }
            });
        }
    }

    /**
     * login info sent by the page
     */
    @JavascriptInterface
    public void natLoginInfo(Object data) {
        // Parsing and the token and user-id updates happen in handleLoginInfo on the main thread.
        mainHandler.post(() -> handleLoginInfo(data));
    }

    /**
     * login out
     */
    @JavascriptInterface
    public void natLogout(Object data) {
        // Runs on the calling thread. It blanks the stored token and GlobalSettings.userId before
        // calling registerSdk.
        AppPreferences.getInstance().putString("token", "");
        GlobalSettings.userId = "";
        OneLoginManager.getInstance().registerSdk();
    }

    /**
     * Delivers the object as a JSON string only when the current activity is an AuthActivity;
     * otherwise the data is dropped. A non-object argument shows the error toast instead.
     */
    @JavascriptInterface
    public void natLoginAuthResult(Object data) {
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BaseActivity activity = host.getActivity();
                    if (activity instanceof AuthActivity) {
                        String json = jsonObject.toString();
                        ((AuthActivity)activity).onGameDataCallback(json);
                    }
                }
            });
        } else {
            showInteractionError();
        }
    }

    /**
     * user agreement accepted: initializes analytics the first time
     */
    @JavascriptInterface
    public void natUserAgreement(Object data) {
        // The "agreeUserAgreement" preference makes the analytics setup run only while it is still
        // 0. The preference is then set to 1, so repeated calls only rewrite the flag.
        LogHelper.logError("js call natUserAgreement");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int alreadyAgree = AppPreferences.getInstance().getInt("agreeUserAgreement", 0);
                if (alreadyAgree == 0) {
                    // If either the app key or the channel is empty, both are replaced: the key
                    // from config "UMENG_APPKEY" and the channel with "2". For example, an empty
                    // key with channel "7" ends with channel "2".
                    if (TextUtils.isEmpty(GlobalSettings.umengAppKey) || TextUtils.isEmpty(GlobalSettings.channel)) {
                        GlobalSettings.umengAppKey = UrlResolver.getConfig("UMENG_APPKEY");
                        GlobalSettings.channel = "2";
                    }
                    // Uses the application context, not the activity, for the SDK init.
                    Context context = host.getActivity().getApplicationContext();
                    // The fourth argument is UMConfigure's device-type parameter and the fifth,
                    // the push secret, is passed as null.
                    UMConfigure.init(context, GlobalSettings.umengAppKey, GlobalSettings.channel, 1, null);
                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                    SdkHelper.stop();
                }
                // Written after the check on every call, so the first call and any later one both
                // leave the flag at 1.
                AppPreferences.getInstance().putInt("agreeUserAgreement", 1);
            }
        });
    }

    @JavascriptInterface
    public void natOneLogin(Object data, ResultCallback<String> callback) {
        // Converted on the calling thread; mapping to OneLoginData and the login request run on
        // the main thread. The callback goes to OneLoginManager, which produces the answer.
        JSONObject jsonObject = toJsonObject(data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OneLoginData oneLoginData = JsonUtils.fromJsonObject(jsonObject, OneLoginData.class);
                OneLoginManager.getInstance().requestLogin(host.getActivity(), oneLoginData, callback);
            }
        });
    }

    @JavascriptInterface
    public void natThirdApps(Object data, ResultCallback<String> callback) {
        // Not posted: the loader is created on the calling thread. "ignoreRecord" defaults to
        // false. For a non-object argument nothing is loaded and this method does not call the
        // callback.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            boolean ignoreRecord = jsonObject.optBoolean("ignoreRecord", false);
            new ThirdPartyAppsLoader(host.getActivity(), callback).load(ignoreRecord);
        }
    }

    /**
     * wechat h5 pay
     */
    @JavascriptInterface
    public void natWechatPayH5(Object data, ResultCallback<String> callback) {
        // The parsed object goes to host.wechatPayH5 as it is, null included, so host.wechatPayH5
        // handles a bad argument.
        JSONObject jsonObject = toJsonObject(data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.wechatPayH5(jsonObject, callback);
            }
        });
    }
    @JavascriptInterface
    public void natAliPayH5(Object data, ResultCallback<String> callback) {
        // Unlike the WeChat path, a non-object argument shows the error toast here and never
        // reaches the host.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    host.aliPayH5(jsonObject, callback);
                }
            });
        } else {
            showInteractionError();
        }
    }

    /**
     * openh5game
     */
    @JavascriptInterface
    public void natOpenH5Game(Object data, ResultCallback<Integer> callback) {
        // The bean is mapped on the calling thread. On success the open is posted and the early
        // return skips the error toast; a non-object argument or a null bean both end in
        // showInteractionError.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            H5GameBean gameBean = JsonUtils.fromJsonObject(jsonObject, H5GameBean.class);
            if (gameBean != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        H5GameManager.getInstance().openGame(host.getActivity(), gameBean, callback);
                    }
                });
                return;
            }
        }
        showInteractionError();
    }

    /**
     * id of the current h5 game
     */
    @JavascriptInterface
    public String natCurH5GameGameId(Object data) {
        // Returns "" unless the page sits in an H5GameBaseActivity.
        if (host.getActivity() instanceof H5GameBaseActivity) {
           return ((H5GameBaseActivity)host.getActivity()).getGameId();
        }
        return "";
    }

    @JavascriptInterface
    public JSONArray natCurRunningH5Games(Object data) {
        // The argument is ignored; the array of game ids comes directly from H5GameManager.
        return H5GameManager.getInstance().getGameIdsJson();
    }

    @JavascriptInterface
    public void natCloseH5Game(Object data) {
        // Resolves the target game in order: an explicit "gameId", else the id of the current
        // activity when it is an H5 game. For example, {} sent from inside a game page closes that
        // page. If no id resolves or ActivityStack finds no matching activity, nothing happens.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = toJsonObject(data);
                String gameId = "";
                if (jsonObject != null) {
                    gameId = jsonObject.optString("gameId", "");
                }
                if (TextUtils.isEmpty(gameId)) {
                    if (host.getActivity() instanceof H5GameBaseActivity) {
                        gameId = ((H5GameBaseActivity) host.getActivity()).getGameId();
                    }
                }
                if (!TextUtils.isEmpty(gameId)) {
                    H5GameBaseActivity activity = ActivityStack.findH5Activity(gameId);
                    if (activity != null) {
                        activity.finishPage();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void natBackGameHome(Object data) {
        // Parsed on the calling thread; backToGameHome acts only when the current activity is an
        // H5 game page.
        JSONObject jsonObject = toJsonObject(data);
        mainHandler.post(() -> backToGameHome(jsonObject));
    }

    /**
     * device info
     */
    @JavascriptInterface
    public void natDeviceInfo(Object data, ResultCallback<String> callback) {
        // Defaults are dataType 0 and isEncrypt 1. Any isEncrypt value other than 1 becomes 0, so
        // 2 requests unencrypted ids, as does an explicit 0.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = toJsonObject(data);
                int dataType = 0;
                int isEncrypt = 1;
                if (jsonObject != null) {
                    dataType = jsonObject.optInt("dataType", 0);
                    isEncrypt = jsonObject.optInt("isEncrypt", 1) == 1? 1 : 0;
                }
                new DeviceInfoCollector(host.getActivity(), new DeviceInfoCollector.Callback() {
                    @Override
                    public void onDeviceInfo(int idState, String deviceInfo, String extra) {
                        // Packs the collector's answer as id_state, device_info and extra. If a
                        // put throws, the keys already added are still sent, so the page always
                        // gets a JSON string.
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("id_state", idState);
                            jo.put("device_info", deviceInfo);
                            jo.put("extra", extra);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.onResult(jo.toString());

                    }
                }).requestDeviceIds(dataType, isEncrypt != 0);
            }
        });
    }

    @JavascriptInterface
    public void natGetTaskState(Object data, ResultCallback<String> callback) {
        // Always answers. It sends the task-state array, or "[]" when the argument is not an
        // object (answered at once on the calling thread) or when the mapping fails (also shown as
        // the error toast).
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadTaskData taskData = JsonUtils.fromJsonObject(jsonObject, DownloadTaskData.class);
                    if (taskData != null) {
                        JSONArray array = WebDownloadBridge.getInstance().getTaskStatesJson(taskData.tasks);
                        callback.onResult(array.toString());
                    } else {
                        showInteractionError();
                        callback.onResult("[]");
                    }
                }
            });
        } else {
            callback.onResult("[]");
        }
    }

    @JavascriptInterface
    public void natTaskOperate(Object data) {
        // An empty "url" shows the error toast. "id" may be empty and "action" defaults to 0; both
        // go unchanged to WebDownloadBridge.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String id = jsonObject.optString("id", "");
                    String url = jsonObject.optString("url", "");
                    int action = jsonObject.optInt("action", 0);
                    if (TextUtils.isEmpty(url)) {
                        showInteractionError();
                    } else {
                        WebDownloadBridge.getInstance().handleTaskAction(id, url, action);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void natTaskDelete(Object data) {
        // An empty "url" is ignored without a toast; otherwise the deletion is handed to
        // WebDownloadBridge.deleteTaskDelayed.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String id = jsonObject.optString("id", "");
                    String url = jsonObject.optString("url", "");
                    if (!TextUtils.isEmpty(url)) {
                        WebDownloadBridge.getInstance().deleteTaskDelayed(id, url);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void natTaskStop(Object data) {
        // An empty or missing "url" stops every task, so sending {} halts all downloads; with a
        // url only that task stops.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String id = jsonObject.optString("id", "");
                    String url = jsonObject.optString("url", "");
                    if (TextUtils.isEmpty(url)) {
                        WebDownloadBridge.getInstance().stopAllTasks();
                    } else {
                        WebDownloadBridge.getInstance().stopTask(id, url);
                    }
                }
            });

        }
    }

    @JavascriptInterface
    public void natTaskDownConfig(Object data) {
        // Clamps input before rebuilding the loader settings. maxTask outside 1..5 becomes 2: a
        // missing field gives 1, which is kept, while 0 or 9 becomes 2. downMode other than 1 or 2
        // becomes 1. AppLoaderFacade is then initialised again with task type 2 and silent off.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int maxTask = jsonObject.optInt("maxTask", 1);
                    int downMode = jsonObject.optInt("downMode", 1);
                    if (maxTask < 1 || maxTask > 5) {
                        maxTask = 2;
                    }
                    if (downMode != 1 && downMode != 2) {
                        downMode = 1;
                    }
                    LoaderSettings.Builder builder = new LoaderSettings.Builder(ApplicationUtils.getApplication());
                    builder.setTaskType(2);
                    builder.setMaxTasks(maxTask);
                    builder.setDownloadMode(downMode);
                    builder.setSilent(false);
                    AppLoaderFacade.init(builder.build());
                }
            });
        }
    }

    @JavascriptInterface
    public void natNonWifiDoloadSet(Object data) {
        // "isContinue" is read on the calling thread and defaults to 1, so a missing field allows
        // mobile data. Any value other than 1 disallows it.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null){
            int isContinue = jsonObject.optInt("isContinue", 1);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isContinue == 1) {
                        AppLoaderFacade.setAllowMobileData(true);
                    } else {
                        AppLoaderFacade.setAllowMobileData(false);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void natEmulatorCheck(Object data, ResultCallback<String> callback) {
        // The argument is ignored; the checker starts on the calling thread and reports through
        // the callback.
        new EmulatorChecker(callback).start();
    }

    @JavascriptInterface
    public void natSupportScreenshot(Object data) {
        // isSupport 0 sets FLAG_SECURE on the activity window, which blocks screenshots and screen
        // recording of it. Any other value, including the default 1, clears the flag. Window flags
        // are changed on the main thread.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            int isSupport = jsonObject.optInt("isSupport", 1);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isSupport == 0) {
                        host.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        host.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void natAllowLongClickPic(Object data) {
        // Only allow == 1 enables long-press on pictures; the field defaults to 1.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            int allow = jsonObject.optInt("allow", 1);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    host.setAllowLongClickPic(allow == 1);
                }
            });
        }
    }

    @JavascriptInterface
    public void natPlayVideoOrientation(Object data) {
        // "orientation" defaults to 1 and goes to the host without range checks.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int orientation = jsonObject.optInt("orientation", 1);
                    host.setVideoOrientation(orientation);
                }
            });
        }
    }

    @JavascriptInterface
    public void natDownloadSet(Object data) {
        // The whole object goes to CacheManager.applyConfig, which decides which fields it uses.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            mainHandler.post(() -> CacheManager.getInstance().applyConfig(jsonObject));
        }
    }

    @JavascriptInterface
    public void natGetDownloadPath(Object data, ResultCallback<String> callback) {
        // Not posted, and the argument is ignored; CacheManager answers through the callback.
        CacheManager.getInstance().getPath(callback);
    }

    @JavascriptInterface
    public void natGetSetInfo(Object data, ResultCallback<String> callback) {
        // Not posted, and the argument is ignored; the size information comes from CacheManager
        // through the callback.
        CacheManager.getInstance().getSizeInfo(callback);
    }

    @JavascriptInterface
    public void natClearCache(Object data, ResultCallback<String> callback) {
        // A non-object argument posts nothing, so the callback is not called from here.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            mainHandler.post(() -> CacheManager.getInstance().clearCache(jsonObject, callback));
        }
    }

    @JavascriptInterface
    public int natScreenOrientation(Object param) {
        // Read on the calling thread; the value is one of the ActivityInfo.SCREEN_ORIENTATION_*
        // constants the activity requested.
        return host.getActivity().getRequestedOrientation();
    }

    @JavascriptInterface
    public void natScreenInfo(Object param, ResultCallback<String> callback) {
        // Screen width and height come from DeviceInfo. The status bar height comes from the
        // platform's "status_bar_height" dimension. If that lookup throws, the keys already added
        // are kept, statusbarH is left out and the callback still fires.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("screenW", DeviceInfo.getScreenWidth());
            jsonObject.put("screenH", DeviceInfo.getScreenHeight());
            Resources system = Resources.getSystem();
            jsonObject.put("statusbarH",
                    system.getDimensionPixelSize(system.getIdentifier("status_bar_height", "dimen", "android")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onResult(jsonObject.toString());
    }

    @JavascriptInterface
    public void natFitsSystemWindows(Object param) {
        // applyFitsSystemWindows only toggles the light status bar style through WindowHelper.
        mainHandler.post(() -> applyFitsSystemWindows(param));
    }

    @JavascriptInterface
    public void  natShare(Object param, ResultCallback<Integer> callback) {
        // This method and the media methods below post to private helpers that hand the object to
        // the host on the main thread. A non-object argument posts nothing.
        JSONObject jsonObject = toJsonObject(param);
        if (jsonObject != null) {
            mainHandler.post(() -> share(jsonObject, callback));
        }
    }

    @JavascriptInterface
    public void  natScreenshot(Object param, ResultCallback<String> callback) {
        // Same pattern as natShare: a non-object argument posts nothing; otherwise the host takes
        // the screenshot on the main thread.
        JSONObject jsonObject = toJsonObject(param);
        if (jsonObject != null) {
            mainHandler.post(() -> screenshot(jsonObject, callback));
        }
    }

    @JavascriptInterface
    public void  natChoosePic(Object param, ResultCallback<String> callback) {
        // Same pattern as natShare; host.choosePic receives the object and the callback on the
        // main thread.
        JSONObject jsonObject = toJsonObject(param);
        if (jsonObject != null) {
            mainHandler.post(() -> choosePic(jsonObject, callback));
        }
    }

    @JavascriptInterface
    public void  natUploadVideo(Object param, ResultCallback<String> callback) {
        // Same pattern as natShare; host.uploadVideo receives the object and the callback on the
        // main thread.
        JSONObject jsonObject = toJsonObject(param);
        if (jsonObject != null) {
            mainHandler.post(() -> uploadVideo(jsonObject, callback));
        }
    }

    @JavascriptInterface
    public void natWebReload(Object param) {
        // The argument is ignored; reloadWeb calls host.reload(false).
        mainHandler.post(() -> reloadWeb());
    }

    @JavascriptInterface
    public void  natChooseVideo(Object param, ResultCallback<String> callback) {
        JSONObject jsonObject = toJsonObject(param);
        if (jsonObject != null) {
            // Same pattern as natShare; host.chooseVideo receives the object and the callback on
            // the main thread.
            mainHandler.post(() -> chooseVideo(jsonObject, callback));
        }
    }

    @JavascriptInterface
    public void  natCompressVideo(Object param, ResultCallback<String> callback) {
        JSONObject jsonObject = toJsonObject(param);
        if (jsonObject != null) {
            // Same pattern as natShare; host.compressVideo receives the object and the callback on
            // the main thread.
            mainHandler.post(() -> compressVideo(jsonObject, callback));
        }
    }

    @JavascriptInterface
    public void  natCancelCompressVideo(Object param, ResultCallback<String> callback) {
        JSONObject jsonObject = toJsonObject(param);
        if (jsonObject != null){
            // The path is read on the calling thread and defaults to "". Only the path goes to the
            // host; nothing is posted for a non-object argument.
            String filePath = jsonObject.optString("filePath", "");
            mainHandler.post(() -> cancelVideoCompress(filePath));
        }
    }

    @JavascriptInterface
    public void  natReqPermission(Object param, ResultCallback<String> callback) {
        JSONObject jsonObject = toJsonObject(param);
        // The object, possibly null, goes to host.requestPermission on the main thread along with
        // the callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.requestPermission(jsonObject, callback);
            }
        });
    }

    @JavascriptInterface
    public void  natAddDownloadTask(Object data) {
        // Both a non-object argument and a failed mapping to DownloadTaskData show the error
        // toast; otherwise every task in the list goes to WebDownloadBridge.addTasks.
        JSONObject jsonObject = toJsonObject(data);
        if (jsonObject != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadTaskData taskData = JsonUtils.fromJsonObject(jsonObject, DownloadTaskData.class);
                    if (taskData != null) {
                        WebDownloadBridge.getInstance().addTasks(taskData.tasks);
                    } else {
                        showInteractionError();
                    }
                }
            });
        } else {
            showInteractionError();
        }
    }

    @JavascriptInterface
    public void  natAppUpdate(Object param, ResultCallback<String> callback) {
        // All parsing happens in checkAppUpdate on the main thread.
        mainHandler.post(() -> checkAppUpdate(param));
    }

    @JavascriptInterface
    public void natOpenWechatScan(Object param, ResultCallback<Integer> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Passes UrlResolver.openWechatScan's return value straight to the page.
                int ret = UrlResolver.openWechatScan(host.getActivity());
                callback.onResult(ret);
            }
        });
    }

    @JavascriptInterface
    public void natSaveWebPic(Object param, ResultCallback<String> callback) {
        // Logs the raw argument before conversion.
        LogHelper.logError("picData:" + param.toString());
        JSONObject jsonObject = toJsonObject(param);
        if (jsonObject != null) {
            mainHandler.post(() -> saveWebPic(jsonObject, callback));
        }
    }

    @JavascriptInterface
    public void  natOpenMarketAppDetail(Object param, ResultCallback<Integer> callback) {
        // Reads "url" and "marketPkg", both defaulting to "". A non-object argument returns -1
        // through the callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = toJsonObject(param);
                if (jsonObject != null) {
                    String url = jsonObject.optString("url", "");
                    String pkgName = jsonObject.optString("marketPkg", "");
                    int ret = UrlResolver.openMarketAppDetail(host.getActivity(), pkgName, url);
                    callback.onResult(ret);
                } else {
                    callback.onResult(-1);
                }
            }
        });
    }

    @JavascriptInterface
    public int natGetNetworkType(Object param) {
        // Returns the enum ordinal, so reordering NetworkType constants changes the numbers the
        // page receives.
        return NetworkType.getCurrent().ordinal();
    }


    /**
     * A non-object argument is ignored without a toast. A null bean or an empty apkUrl shows the
     * error toast. type == 2 is passed as the dialog's final boolean.
     */
    private void checkAppUpdate(Object param) {
        JSONObject jsonObject = toJsonObject(param);
        if (jsonObject != null) {
            BaseDataBean.UpdateData updateData = JsonUtils.fromJsonObject(jsonObject, BaseDataBean.UpdateData.class);
            if (updateData != null && !TextUtils.isEmpty(updateData.apkUrl)) {
                AppUpdateDialog.getInstance().showUpdateDialog(host.getActivity(), updateData.apkUrl, updateData.title, updateData.content, updateData.type == 2);
            } else {
                showInteractionError();
            }
        }
    }

    /**
     * Accepts a null object and then passes "" as the data; pages other than H5 game pages are
     * left alone.
     */
    private void backToGameHome(JSONObject jsonObject) {
        if (host.getActivity() instanceof H5GameBaseActivity) {
            String data = jsonObject != null ? jsonObject.optString("data", "") : "";
            ((H5GameBaseActivity) host.getActivity()).openMainActivity(data);
        }
    }

    /**
     * isLight defaults to 1, so a missing field selects the light status bar style. A non-object
     * argument shows the error toast.
     */
    private void applyFitsSystemWindows(Object param) {
        JSONObject jsonObject = toJsonObject(param);
        if (jsonObject != null) {
            int isLight = jsonObject.optInt("isLight", 1);
            WindowHelper.setLightStatusBar(host.getActivity(), isLight == 1);
        } else {
            showInteractionError();
        }
    }

    /**
     * A missing "color" gives "", which Color.parseColor rejects; the exception is caught and
     * falls through to the error toast. statusbarLight 1 applies the color with the light style, 2
     * without it, and any other value sets only the color. For example,
     * {"color":"#FF0000","statusbarLight":2} colors the bar red without the light style.
     */
    private void applyStatusbarColor(Object param) {
        JSONObject jsonObject = toJsonObject(param);
        if (jsonObject != null) {
            String color = jsonObject.optString("color");
            int light = jsonObject.optInt("statusbarLight", 0);
            try {
                int c = Color.parseColor(color);
                if (light == 1) {
                    WindowHelper.setStatusBarColorWithLight(host.getActivity(), c, true);
                } else if (light == 2) {
                    WindowHelper.setStatusBarColorWithLight(host.getActivity(), c, false);
                } else {
                    WindowHelper.setStatusBarColor(host.getActivity(), c);
                }
                // Skips the error toast that follows, which only bad input should reach.
                return;
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
        showInteractionError();
    }

    /**
     * This and the helpers below only forward to the host. They are reached through posted
     * runnables, so they run on the main thread.
     */
    private void share(JSONObject jsonObject, ResultCallback<Integer> callback) {
        host.share(jsonObject, callback);
    }

    private void screenshot(JSONObject jsonObject, ResultCallback<String> callback) {
        host.screenshot(jsonObject, callback);
    }

    private void choosePic(JSONObject jsonObject, ResultCallback<String> callback) {
        host.choosePic(jsonObject, callback);
    }

    private void uploadVideo(JSONObject jsonObject, ResultCallback<String> callback) {
        host.uploadVideo(jsonObject, callback);
    }

    private void reloadWeb() {
        host.reload(false);
    }

    private void chooseVideo(JSONObject jsonObject, ResultCallback<String> callback) {
        host.chooseVideo(jsonObject, callback);
    }

    private void compressVideo(JSONObject jsonObject, ResultCallback<String> callback) {
        host.compressVideo(jsonObject, callback);
    }

    private void cancelVideoCompress(String filePath) {
        host.cancelVideoCompress(filePath);
    }

    private void saveWebPic(JSONObject jsonObject, ResultCallback<String> callback) {
        host.saveWebPic(jsonObject, callback);
    }

    /**
     * The token is overwritten on every call, with "" when the field is missing. userId changes
     * only for a non-empty uid, so an empty uid keeps the previous user. isRegister 1 also reports
     * a registration to SdkHelper.
     */
    private void handleLoginInfo(Object param) {
        JSONObject jsonObject = toJsonObject(param);
        if (jsonObject != null) {
            String uid = jsonObject.optString("uid", "");
            String token = jsonObject.optString("token", "");
            AppPreferences.getInstance().putString("token", token);
            if (!TextUtils.isEmpty(uid)) {
                GlobalSettings.userId = uid;
            }
            int isRegister = jsonObject.optInt("isRegister", 0);
            if (isRegister == 1) { //register
                SdkHelper.onRegister();
            }
        } else {
            showInteractionError();
        }
    }

    /**
     * Reached only after natOpenApp has checked that the package is installed.
     */
    private void openApp(String pkgName) {
        PackageUtils.launchApp(host.getActivity(), pkgName);
    }

    /**
     * Finishes every activity through the current activity's finishAll, unlike exitWebView, which
     * finishes one page.
     */
    private void exitApp() {
        host.getActivity().finishAll();
    }

    private void exitWebView() {
        host.getActivity().finishPage();
    }

    /**
     * Posts the toast itself, so callers on any thread can use it; the message is fixed and shown
     * with Toast.LENGTH_SHORT.
     */
    private void showInteractionError() {
        mainHandler.post(() -> ToastUtils.getInstance().show("交互数据错误", Toast.LENGTH_SHORT));
    }

    /**
     * Returns null for a null argument or one whose toString is "null", such as JSONObject.NULL.
     * Any other non-JSONObject, such as a String, makes the cast throw ClassCastException, which
     * is caught and also gives null.
     */
    private JSONObject toJsonObject(Object param) {
        if (param == null || param.toString().equals("null")) return null;
        try {
            return (JSONObject)param;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
