/*
 * Shows a web page in a WebViewX5Wrapper under a fixed header, using the WebPageInfoBean that
 * startProtocol packs under the "data" extra. Unlike the other web screens, it leaves orientation
 * and status bar color alone, reports itself as immersive, always writes navConfig.title into the
 * header, and has its back view call finishPage directly. initData must run before initView and
 * initEvents, which both return early when the bean is missing.
 */
package com.zenmelix.box.ui.webview.aty;

import lib.common.core.toast.ToastUtils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelix.box.util.ActivityTransitions;
import com.zenmelix.box.util.WindowHelper;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.ui.webview.WebViewX5Wrapper;
import com.zenmelix.box.ui.webview.bean.WebPageInfoBean;
import com.zenmelix.box.ui.webview.WebViewBridge;
import com.zenmelix.box.ui.webview.PageStateListener;
import com.sy77.app.home.R;

public class WebX5ProtocolActivity extends BaseActivity {

    private WebViewX5Wrapper webView;
    private TextView titleView;

    private WebPageInfoBean pageInfo;

    public static void startProtocol(Activity activity, WebPageInfoBean pageInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", pageInfo);
        ActivityTransitions.startActivityWithAnim(activity, WebX5ProtocolActivity.class, pageInfo.openAnimType, bundle);
    }

    @Override
    public boolean isImmersive() {
        // Returns true, where the other two web screens return false.
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_x5_protocol;
    }

    @Override
    public void initView() {
        if (pageInfo == null)
            return;
        webView = findViewById(R.id.viewweb);
        titleView = findViewById(R.id.title);
        // navConfig must be non-null here, because its title is read without a check.
        titleView.setText(pageInfo.navConfig.title);
        // Passes false to the light status bar setter; no status bar color is set.
        WindowHelper.setLightStatusBar(this, false);
        findViewById(R.id.back).setOnClickListener((view) -> {
            onBackClicked(view);
        });
    }

    private void onBackClicked(View view) {
        // This finishes with the bean's openAnimType and skips the back-press path.
        finishPage();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only pageKey is taken from the bean here; screenRotation is not applied.
        pageInfo = getIntent().getParcelableExtra("data");
        if (pageInfo != null) {
            pageKey = pageInfo.key;
        }
    }

    @Override
    public void finishPage() {
        ActivityTransitions.finishWithAnim(this, pageInfo.openAnimType);
    }

    @Override
    public WebViewBridge getWebView() {
        return webView;
    }

    @Override
    public void initEvents() {
        // Without a bean, show a long error toast and finish with animation type 1 before the null
        // webView is touched.
        if (pageInfo == null) {
            ToastUtils.getInstance().show("数据错误", Toast.LENGTH_LONG);
            ActivityTransitions.finishWithAnim(this, 1);
            return;
        }
        if (pageInfo.isTransparent == 1) {
            webView.setTransparentBackground();
        }
        webView.setLoadingStyle(pageInfo.loadingAnimType);
        webView.setBackPressMode(pageInfo.backAction);

        // Only title changes are handled; an empty configured title is replaced by the page's own.
        webView.load(this, pageInfo.url, new PageStateListener() {
            @Override
            public void notifyResult(boolean success, String message) {
            }

            @Override
            public void notifyProgress(int newProgress) {
            }

            @Override
            public void notifyTitle(String title) {
                // The page's own title replaces the header only when the configured title is empty.
                if (pageInfo != null && pageInfo.navConfig != null && TextUtils.isEmpty(pageInfo.navConfig.title)) {
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    }
                }
            }
        });
    }

    @Override
    public void handleBack() {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
