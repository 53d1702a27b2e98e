/*
 * Base for the app's screens. onCreate stacks the page in ActivityStack, then runs initData, sets
 * the layout when getLayoutId is positive, and then runs initView and initEvents. onDestroy
 * notifies listeners, calls releaseResources and unstacks the page. Stop, resume, destroy, back
 * and result events are relayed to the ActivityListener objects added through addListener. It also
 * provides a lazily built loading overlay, full-screen switching through insets and window flags,
 * a WebViewBridge holder, and posting of error details to a log endpoint.
 */
package com.zenmelix.box.base;

import net.rentarex.HttpClient;
import net.rentarex.model.ResponseCallback;
import app.http.client.ApiResponse;
import app.http.client.HttpRequestTask;
import corelib.common.base.util.AppPreferences;
import app.util.DeviceInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.zenmelix.box.config.AppConstants;
import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.ui.imagepicker.LoadingOverlay;
import com.zenmelix.box.ui.webview.WebViewBridge;
import com.zenmelix.box.ui.webview.bridge.WebDownloadBridge;
import com.zenmelix.box.util.StatusBarHelper;
import com.zenmelix.box.util.WindowHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 基础Activity类，所有Activity的父类
 * 子类需实现 handleBack、releaseResources、finishPage、initEvents 等抽象方法
 */
abstract public class BaseActivity extends AppCompatActivity implements BasePage {
    /**
     * ActivityStack.finishByKeys matches on this key, and getPageKey reads a null or empty value
     * back as "".
     */
    protected String pageKey;//用于页面唯一 比如一个游戏唯一
    /**
     * Filled by addListener without duplicates and cleared in onDestroy after the last destroy
     * notice.
     */
    private final ArrayList<ActivityListener> listeners = new ArrayList<>();

    public void finishAll()
    {
        ActivityStack.finishAll();
    }

    /**
     * Delegates to useDefaultStyle, so one override controls both the StatusBarHelper assist in
     * onCreate and applyImmersive in setContentView.
     */
    public boolean isImmersive() {
        return useDefaultStyle();
    }

    /**
     * Hook for pages that draw their own bars (the previews return false).
     */
    public boolean useDefaultStyle() {
        return true;
    }

    /**
     * Null until the first showLoading, so hideLoading before that does nothing and onBackPressed
     * skips the overlay check.
     */
    private LoadingOverlay loadingOverlay;
    /**
     * 全面屏沉浸切换
     */
    public void setFullScreen(Activity activity, boolean fullScreen) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (activity == null) {
            return;
        }
        // System bars are hidden or shown through this activity's own decor view. A null
        // controller skips only this step, and the window flags below are still applied.
        if (fullScreen) {
            WindowInsetsControllerCompat windowInsetsController =
                    ViewCompat.getWindowInsetsController(getWindow().getDecorView());
            if (windowInsetsController != null) {
                // Hide both the status bar and the navigation bar
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            }
        } else {

            WindowInsetsControllerCompat windowInsetsController =
                    ViewCompat.getWindowInsetsController(getWindow().getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
            }
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (fullScreen) {
            // On API 28 and up, short-edges mode lets content extend into the display cutout, and
            // the else branch restores the default mode.
            if (sdkInt >= 28) {// 刘海屏全屏显示FLAG。LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES全屏显示模式
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            if (sdkInt >= 28) {// 刘海屏全屏显示FLAG。LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT普通模式
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            }
            // Only the FULLSCREEN bit is cleared, and every other flag in the attributes is left
            // as it was.
            attributes.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // The cutout mode and flag changes made on the attributes take effect only once they are
        // written back here.
        window.setAttributes(attributes);
    }


    /**
     * 抽象方法，子类必须实现
     * 返回键处理
     */
    public abstract void handleBack();

    private WebViewBridge webView;


    /**
     * 抽象方法，子类必须实现
     * 页面销毁时做清理工作
     */
    public abstract void releaseResources();

    public WebViewBridge getWebView(){
      return webView;
    }
    public String getPageKey() {
        if (!TextUtils.isEmpty(pageKey)) {
            return pageKey;
        }
        return "";
    }

    public void addListener(ActivityListener listener) {
        synchronized (listeners) {
            // A listener already in the list is ignored, so it never gets an event twice.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }
    /**
     * Builds form params from the stored token and the code as text, for example iid 5 gives code
     * "5". It then adds a JSON message holding the request URL, body, response and toast text. A
     * failure while filling the JSON is swallowed, so whatever was filled is still sent. Both
     * callbacks ignore the outcome.
     */
    public void reportError(int iid, ApiResponse res) {
        HashMap<String, String> params = new HashMap<>();
        String token = AppPreferences.getInstance().getString("token", "");
        params.put("app_token", token);
        params.put("code", iid + "");
        final JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("reqUrl", res.getRequestUrl());
            paramJson.put("request", res.getRequestBody());
            paramJson.put("response", res.getResponse());
            paramJson.put("toastMsg", res.getMsg());
        } catch (Exception e) {
        }
        params.put("msg", paramJson.toString());

        // iid is passed both in the code param and as the request id argument.
        HttpClient.submitRequest(AppConstants.baseUrl+ "/androidApp/log", iid, params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {

            }

            @Override
            public void onError(ApiResponse result, HttpRequestTask holder) {

            }
        });
    }

    /**
     * 抽象方法，供子类实现事件监听
     */
    public abstract void initEvents();

    /**
     * 关闭页面
     */
    public abstract void finishPage();

    public void setWebView(WebViewBridge webView) {
        this.webView = webView;
    }

    /**
     * 隐藏 加载提示
     */
    public  void hideLoading() {
        if (loadingOverlay != null) {
            loadingOverlay.hide();
        }
    }

    /**
     * 显示 加载提示
     */
    public  void showLoading(String tip) {
        if (loadingOverlay == null) {
            loadingOverlay = new LoadingOverlay(this);
        }
        // The same overlay instance is reused for every later call, and only the tip text changes.
        loadingOverlay.show(tip,true,true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after super, so fragments have seen the result before listeners do.
        for (ActivityListener listener : listeners) {
            listener.onResult(requestCode, resultCode, data);
        }
    }

    /**
     * 添加栈，生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is stacked before initData, so it can already be found or closed through
        // ActivityStack during init.
        ActivityStack.push(this);// 管理平台活动
        initData(savedInstanceState);
        // A layout id of zero or less skips setContentView, but initView and initEvents still run,
        // so such subclasses build their own views.
        if (getLayoutId() > 0) {
            if (isImmersive()) {
                // The status bar assist is attached before the layout is set, and setContentView
                // then applies the immersive window.
                StatusBarHelper.assistActivity(this);
            }
            setContentView(getLayoutId());
        }
        initView();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners hear about the destroy before releaseResources frees what they might still
        // use. They are then cleared, and the page leaves the stack last.
        for (ActivityListener listener : listeners) {
            listener.onActivityDestroyed(this);
        }
        releaseResources();
        listeners.clear();
        ActivityStack.remove(this);// 管理平台活动
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // Whenever an overlay exists and reports itself cancelable, the back press is consumed
        // whole, and neither listeners nor handleBack run.
        if (loadingOverlay != null && loadingOverlay.getCancelable()) {
            // 当前的弹窗时可取消的
            return;
        }

        for (ActivityListener listener : listeners) {
            listener.onBackPressed();

        }

        // super.onBackPressed is not called, so whether the page closes is left to the subclass's
        // handleBack.
        handleBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pending download bridge tasks are cleared each time any page resumes.
        WebDownloadBridge.getInstance().clearTasks();
        // Screen size is measured once for the whole app, on the first resume, while the stored
        // height is still 0. Index 0 is kept as height and index 1 as width.
        if (GlobalSettings.screenHeight == 0) {
            int[] screenSize = DeviceInfo.getScreenSize(this);
            GlobalSettings.screenHeight = screenSize[0];
            GlobalSettings.screenWidth = screenSize[1];
        }
        for (ActivityListener listener : listeners) {
            listener.onActivityResumed(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityListener listener : listeners) {
            listener.onActivityStopped(this);
        }
    }


    @Override
    public void setContentView(int layoutID) {
        super.setContentView(layoutID);
        // Overriding here means the immersive window is applied after every layout set, including
        // the one from onCreate.
        if (isImmersive()) {
            WindowHelper.applyImmersive(this, true);
        }
    }

}
