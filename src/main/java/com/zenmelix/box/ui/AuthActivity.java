/*
 * Handles a deep link from a game that asks the box app for login authorization. initData calls
 * parseIntentData to read data, gamePkg, fromType and isTest from the intent uri, and initEvents
 * depends on those fields being set. initEvents checks the test and production server rules, then
 * collects device info and calls the init endpoint, and the returned url is loaded into the web
 * view with the navigation bar hidden. Rejections and request errors other than code 10010 are
 * reported through sendAuthResult. The page's game data is reported through onGameDataCallback.
 * Both address gamePkg and fromType and then finish the activity.
 */
package com.zenmelix.box.ui;

import corelib.common.base.app.UrlResolver;
import net.calnovan.LogHelper;
import net.rentarex.HttpClient;
import app.http.client.ApiResponse;
import net.rentarex.model.ResponseCallback;
import app.http.client.HttpRequestTask;
import app.util.JsonUtils;
import corelib.common.base.util.AppPreferences;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.config.AppConstants;
import com.zenmelix.box.sdk.SdkInfo;
import com.zenmelix.box.data.bean.AppInitData;
import com.zenmelix.box.ui.webview.bridge.DeviceInfoCollector;
import com.zenmelix.box.ui.webview.WebViewWrapper;
import com.zenmelix.box.ui.webview.WebViewBridge;
import com.zenmelix.box.ui.webview.PageStateListener;
import com.sy77.app.home.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网站授权跳转APP
 */
public class AuthActivity extends BaseActivity {

    private String quickLoginData;//游戏数据
    private String gamePkg;//游戏包名
    private String fromType;//返回类型
    private String isTest;//值为1时，表示需要连接测试服;值为0或空时，则不区分
    private WebViewWrapper webView;


    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void handleBack() {
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void initView() {
        // Reuses the web layout and hides its navigation bar, so only the web view is shown.
        LinearLayout linearLayout = findViewById(R.id.navLL);
        webView = findViewById(R.id.viewweb);

        linearLayout.setVisibility(View.GONE);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        parseIntentData();
    }

    @Override
    public void finishPage() {
        finish();
    }

    @Override
    public WebViewBridge getWebView() {
        return webView;
    }

    @Override
    public void initEvents() {
        // If the uri or its data parameter is missing, there is nothing to authorize, so the
        // activity closes without reporting a result.
        if (TextUtils.isEmpty(quickLoginData)) {
            finish();
            return;
        }

        // An empty or missing isTest skips every server check, and any value other than "1" is
        // treated as a production request.
        if (!TextUtils.isEmpty(isTest)) {
            if (isTest.equals("1")) {//请求测试服
                if (!SdkInfo.isTrialMode()) {//不是试玩SDK，不支持请求测试
                    sendAuthResult(-2, "", "游戏盒子正式App不支持测试服请求登录授权");
                    return;
                }

                // A stored lastServer of 1 blocks a test request, and in trial mode a stored 2
                // blocks a production request. In both cases the caller gets status -2 with a
                // message.
                if (AppPreferences.getInstance().getInt("lastServer", 0) == 1) {//同一用户需要清除数据才可以
                    sendAuthResult(-2, "", "测试服请求登录授权，需要游戏盒子调试APP先清除数据");
                    return;
                }
            } else {//非测试服请求
                if (SdkInfo.isTrialMode()) {//试玩SDK
                    if (AppPreferences.getInstance().getInt("lastServer", 0) == 2) {
                        sendAuthResult(-2, "", "正式服请求登录授权，需要游戏盒子调试APP先清除数据");
                        return;
                    }
                }
            }
        }
        // Loading stays visible until the request returns; onSuccess and the non-10010 error path
        // call hideLoading.
        showLoading("");
        requestAppInit();
    }

    /**
     * 发送授权结果
     */
    private void sendAuthResult(int status, String data, String msg) {
        // Reports the status, data and message to the calling game identified by gamePkg and
        // fromType, then closes this activity on every call.
        UrlResolver.sendResult(status, data, msg, gamePkg, fromType);
        finishPage();
    }

    /**
     * 应用初始化处理，请求接口，获取WEB的Url
     */
    private void requestAppInit() {
        // Device ids are gathered asynchronously, and the init request is built only inside this
        // callback, so it cannot start before device info is ready.
        DeviceInfoCollector collector = new DeviceInfoCollector(this, new DeviceInfoCollector.Callback() {
            @Override
            public void onDeviceInfo(int idState, String deviceInfo, String deviceInfo2) {
                JSONObject jObject;
                // If the device info cannot be parsed, it falls back to an empty JSON object so
                // the request still goes out.
                try {
                    jObject = new JSONObject(deviceInfo);
                } catch (JSONException e) {
                    jObject = new JSONObject();
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("app_token", AppPreferences.getInstance().getString("token", ""));
                params.put("device_info", jObject);
                params.put("quick_login_data", quickLoginData);

                String baseUrl = AppConstants.baseUrl;
                // Only an isTest of exactly "1" switches to the test server; otherwise
                // AppConstants.baseUrl is used, which matches the checks in initEvents.
                if (!TextUtils.isEmpty(isTest) && isTest.equals("1")) {
                    baseUrl = "https://dev-api.gamebox.example";//请求测试服URL
                }
                String url = baseUrl + "/androidApp/init";
                HttpClient.get(url, params, new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        hideLoading();
                        AppInitData appInitData = JsonUtils.fromJsonObject(data, AppInitData.class);
                        // If the response cannot be mapped to AppInitData, no url is loaded and no
                        // result is sent.
                        if (appInitData == null) return;

                        loadWebUrl(appInitData.url);
                    }

                    @Override
                    public void onError(ApiResponse response, HttpRequestTask task) {
                        // Code 10010 is passed with its task to the StartupDispatcher error
                        // dialog, and the activity is not finished here. Any other code hides
                        // loading and returns status -2 with the server message.
                        if (response.getCode() == 10010) {
                            StartupDispatcher.getInstance().showErrorDialog(AuthActivity.this, response, task);
                        } else {
                            hideLoading();
                            sendAuthResult(-2, "", response.getMsg());
                        }
                    }
                });
            }
        });
        // Starts the collection, and the result arrives in onDeviceInfo above.
        collector.requestDeviceIds(0, false);
    }

    /**
     * 解析传过来的数据
     */
    private void parseIntentData() {
        // With no uri, all four fields stay null, and initEvents then finishes because the data is
        // empty.
        Uri uri = getIntent().getData();
        if (uri != null) {
            this.quickLoginData = uri.getQueryParameter("data");
            this.gamePkg = uri.getQueryParameter("gamePkg");
            this.fromType = uri.getQueryParameter("fromType");
            this.isTest = uri.getQueryParameter("isTest");
        }
    }

    /**
     * 加载WebView【WEB网页】
     */
    private void loadWebUrl(String webUrl) {
        // The loading style and back-press mode are set before loadUrl. The listener ignores
        // result, progress and title updates.
        webView.setLoadingStyle(2);
        webView.setBackPressMode(2);
        webView.loadUrl(this, webUrl, new PageStateListener() {

            @Override
            public void notifyResult(boolean success, String errorMsg) {
            }

            @Override
            public void notifyProgress(int progress) {
            }

            @Override
            public void notifyTitle(String title) {
            }
        });
    }

    /**
     * WEB回调游戏数据
     */
    public void onGameDataCallback(String data) {
        // Passes the page's data string to the calling game and closes the activity, which ends
        // the authorization flow.
        LogHelper.logError("回调游戏数据："+data);
        UrlResolver.sendGameData(data, gamePkg, fromType);
        finishPage();
    }
}
