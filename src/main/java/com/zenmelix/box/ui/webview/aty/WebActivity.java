/*
 * Hosts a web page in a WebViewWrapper, taking the URL and all styling from the WebPageInfoBean
 * that start packs under the "data" extra. initData reads the bean back, copies its key into
 * pageKey and locks the orientation. initView binds the views and colors the status bar and the
 * optional nav bar. initEvents configures the wrapper and loads the URL, and its listener can
 * replace the title with the page's own. When the extra is missing, initView binds nothing and
 * initEvents shows an error toast and finishes, so every later step assumes pageInfo is non-null.
 */
package com.zenmelix.box.ui.webview.aty;

import lib.common.core.toast.ToastUtils;
import corelib.common.base.app.UrlResolver;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelix.box.util.ActivityTransitions;
import com.zenmelix.box.util.MainThreadHandler;
import com.zenmelix.box.util.WindowHelper;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.ui.webview.WebViewWrapper;
import com.zenmelix.box.ui.webview.bean.WebPageInfoBean;
import com.zenmelix.box.ui.webview.WebViewBridge;
import com.zenmelix.box.ui.webview.PageStateListener;
import com.sy77.app.home.R;

/**
 * Full-page web screen driven entirely by the WebPageInfoBean passed under the "data" extra;
 * initData must fill pageInfo before initView and initEvents read it.
 */
public class WebActivity extends BaseActivity {

    /**
     * Bound in initView and null until then, or for good when the extra is missing; getWebView
     * hands it out as a WebViewBridge.
     */
    private WebViewWrapper webView;
    private TextView titleView;

    /**
     * Filled from the intent in initData and read by every other step; finishPage reuses its
     * openAnimType, so the page closes with the same animation type it opened with.
     */
    private WebPageInfoBean pageInfo;

    /**
     * pageInfo must be non-null here, since its openAnimType is read directly; the same bean is
     * later read back in initData.
     */
    public static void start(Activity activity, WebPageInfoBean pageInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", pageInfo);
        ActivityTransitions.startActivityWithAnim(activity, WebActivity.class, pageInfo.openAnimType, bundle);
    }

    @Override
    public void initView() {
        // Without data no views are bound, so webView and titleView stay null; initEvents then
        // closes the page before touching them.
        if (pageInfo == null)
            return;
        LinearLayout navLL = findViewById(R.id.navLL);
        webView = findViewById(R.id.viewweb);
        titleView = findViewById(R.id.title);
        TextView backTV = findViewById(R.id.backTV);

        // With an empty color string the status bar is plain white. Otherwise statusbarLight 1
        // passes true and 2 passes false to the light-flag variant, and any other value, 0
        // included, sets only the color. Each parse is given "#ffffff" as its fallback.
        if (!TextUtils.isEmpty(pageInfo.statusbarColor)) {
            if (pageInfo.statusbarLight == 1) {
                WindowHelper.setStatusBarColorWithLight(this, UrlResolver.parseColor(pageInfo.statusbarColor, "#ffffff"), true);
            } else if (pageInfo.statusbarLight == 2) {
                WindowHelper.setStatusBarColorWithLight(this, UrlResolver.parseColor(pageInfo.statusbarColor, "#ffffff"), false);
            } else {
                WindowHelper.setStatusBarColor(this, UrlResolver.parseColor(pageInfo.statusbarColor, "#ffffff"));
            }
        } else {
            WindowHelper.setStatusBarColor(this, Color.WHITE);
        }

        // Only isFullScreen 1 turns this on, and it runs 500 ms later on the main-thread handler
        // rather than inside initView.
        if (pageInfo.isFullScreen == 1) {
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFullScreen(WebActivity.this, true);
                }
            }, 500L);
        }

        // Without navConfig the whole bar is hidden, and notifyTitle's navConfig check then leaves
        // titleView untouched.
        if (pageInfo.navConfig == null) {
            navLL.setVisibility(View.GONE);
        } else {
            // The back label takes the iconfont.ttf asset as its typeface, which is loaded again
            // each time initView runs.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
            backTV.setTypeface(typeface);

            // An empty configured title shows a loading placeholder until notifyTitle replaces it
            // with the page's own title.
            if (TextUtils.isEmpty(pageInfo.navConfig.title)) {
                titleView.setText("加载中...");
            } else {
                titleView.setText(pageInfo.navConfig.title);
            }
            backTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back label goes through the normal back path instead of calling
                    // finishPage directly.
                    onBackPressed();
                }
            });

            // The background falls back to white and the back label to #333333 when parseColor is
            // given their strings.
            navLL.setBackgroundColor(UrlResolver.parseColor(pageInfo.navConfig.navBgColor, "#ffffff"));
            backTV.setTextColor(UrlResolver.parseColor(pageInfo.navConfig.backColor, "#333333"));
            // The title falls back to black instead of the back button's gray.
            titleView.setTextColor(UrlResolver.parseColor(pageInfo.navConfig.titleColor, "#000000"));
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // This is null when the activity was opened without the bean; the null is kept and handled
        // later by initView and initEvents.
        pageInfo = getIntent().getParcelableExtra("data");
        if (pageInfo != null) {
            pageKey = pageInfo.key;
            // Only screenRotation 1 gives portrait; every other value locks landscape.
            if (pageInfo.screenRotation == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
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
        // There is no bean, so no openAnimType exists and animation type 1 is used. Returning here
        // keeps the still-null webView from being touched.
        if (pageInfo == null) {
            ToastUtils.getInstance().show("数据错误", Toast.LENGTH_LONG);
            ActivityTransitions.finishWithAnim(this, 1);
            return;
        }
        // All wrapper settings are applied before loadUrl starts the page.
        if (pageInfo.isTransparent == 1) {
            webView.makeTransparent();
        }
        webView.setLoadingStyle(pageInfo.loadingAnimType);
        webView.setBackPressMode(pageInfo.backAction);

        // The result and progress callbacks are left empty; only title changes reach the UI.
        webView.loadUrl(this, pageInfo.url, new PageStateListener() {
            @Override
            public void notifyResult(boolean success, String message) {
            }

            @Override
            public void notifyProgress(int newProgress) {
            }

            @Override
            public void notifyTitle(String title) {
                // Only pages with a nav bar and no configured title show the page's own title as
                // their title.
                if (pageInfo != null && pageInfo.navConfig != null && TextUtils.isEmpty(pageInfo.navConfig.title)) {
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    }
                }
            }
        });
    }

    /**
     * Both hooks are empty, so this screen adds no work of its own on back or on release.
     */
    @Override
    public void handleBack() {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public boolean isImmersive() {
        // Unlike the protocol screen, which returns true.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }
}
