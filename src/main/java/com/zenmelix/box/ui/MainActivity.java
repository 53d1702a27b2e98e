package com.zenmelix.box.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sy77.app.home.R;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.config.AppConstants;
import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.data.bean.AppInitData;
import com.zenmelix.box.ui.protocol.ProtocolDialog;
import com.zenmelix.box.ui.view.ViewWelcome;
import com.zenmelix.box.ui.webview.PageStateListener;
import com.zenmelix.box.ui.webview.WebViewBridge;
import com.zenmelix.box.ui.webview.WebViewWrapper;
import com.zenmelix.box.ui.webview.WebViewX5Wrapper;
import com.zenmelix.box.ui.webview.bridge.DeviceInfoCollector;
import com.zenmelix.box.util.AppUpdateDialog;
import com.zenmelix.box.util.MainThreadHandler;
import com.zenmelix.box.util.WelcomePageUtil;

import java.util.HashMap;

import app.http.client.ApiResponse;
import app.http.client.HttpRequestTask;
import app.util.JsonUtils;
import corelib.common.base.util.AppPreferences;
import lib.common.core.toast.ToastUtils;
import net.rentarex.HttpClient;
import net.rentarex.model.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: shows the welcome, asks the backend for the home page, has the user consent to
 * the protocol, then shows the page with the JS bridge. Game screens come back here with a
 * `data` extra, which the page gets with wapAppResume.
 */
public class MainActivity extends BaseActivity {
    private RelativeLayout webParent;
    private ViewWelcome welcome;
    private WebViewX5Wrapper x5WebView;
    private WebViewWrapper webView;
    private String openData;
    private boolean pageLoaded;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        openData = getIntent().getStringExtra("data");
    }

    @Override
    public void initView() {
        webParent = findViewById(R.id.webParent);
        welcome = findViewById(R.id.welcome);
        welcome.setClickListener(url -> loadPage(url));
    }

    @Override
    public void initEvents() {
        welcome.show();
        MainThreadHandler.getInstance().postDelayed(() -> welcome.hide(), WelcomePageUtil.getRemainingTime());
        new DeviceInfoCollector(this, (idState, deviceInfo, deviceInfo2) -> requestAppInit(deviceInfo)).requestDeviceIds(0, false);
    }

    private void requestAppInit(String deviceInfo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_token", AppPreferences.getInstance().getString("token", ""));
        try {
            params.put("device_info", new JSONObject(deviceInfo));
        } catch (JSONException e) {
            params.put("device_info", deviceInfo);
        }
        HttpClient.get(AppConstants.baseUrl + "/androidApp/init", params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                onAppInit(JsonUtils.fromJsonObject(data, AppInitData.class));
            }

            @Override
            public void onError(ApiResponse response, HttpRequestTask task) {
                if (response.getCode() == 10010) {
                    StartupDispatcher.getInstance().showErrorDialog(MainActivity.this, response, task);
                } else {
                    ToastUtils.getInstance().show(response.getMsg(), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void onAppInit(AppInitData data) {
        if (data == null) {
            return;
        }
        // the official server answered: an auth request for the test server needs cleared data
        AppPreferences.getInstance().putInt("lastServer", 1);
        if (data.protocol == null) {
            loadPage(data.url);
        } else {
            new ProtocolDialog(this).checkProtocol(data.protocol, agree -> loadPage(data.url));
        }
        if (data.update != null && !TextUtils.isEmpty(data.update.apkUrl)) {
            AppUpdateDialog.getInstance().showUpdateDialog(this, data.update.apkUrl, data.update.title, data.update.content, data.update.type == 2);
        }
    }

    private void loadPage(String url) {
        PageStateListener listener = new PageStateListener() {
            @Override
            public void notifyResult(boolean success, String errorMsg) {
                pageLoaded = success;
                handOpenData();
            }

            @Override
            public void notifyProgress(int progress) {
            }

            @Override
            public void notifyTitle(String title) {
            }
        };
        if (GlobalSettings.useX5) {
            if (x5WebView == null) {
                x5WebView = new WebViewX5Wrapper(this);
                webParent.addView(x5WebView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            x5WebView.setBackPressMode(2);
            x5WebView.load(this, url, listener);
        } else {
            if (webView == null) {
                webView = new WebViewWrapper(this);
                webParent.addView(webView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            webView.setBackPressMode(2);
            webView.loadUrl(this, url, listener);
        }
    }

    private void handOpenData() {
        if (pageLoaded && !TextUtils.isEmpty(openData) && getWebView() != null) {
            getWebView().notifyPage("wapAppResume", openData);
            openData = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openData = intent.getStringExtra("data");
        handOpenData();
    }

    @Override
    public WebViewBridge getWebView() {
        return GlobalSettings.useX5 ? x5WebView : webView;
    }

    @Override
    public void handleBack() {
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void finishPage() {
        finish();
    }
}
