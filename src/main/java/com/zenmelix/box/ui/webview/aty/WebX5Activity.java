/*
 * Shows a web page in a WebViewX5Wrapper, configured entirely from the WebPageInfoBean that start
 * stores under the "data" extra. The steps match the plain web screen: initData restores the bean,
 * sets pageKey and orientation; initView styles the status bar and optional nav bar; initEvents
 * sets up the wrapper, calls load and lets the page title fill an unconfigured header. Only the
 * wrapper type, its method names and the layout differ. A missing extra leads to an error toast
 * and an immediate finish in initEvents.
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
import com.zenmelix.box.ui.webview.WebViewX5Wrapper;
import com.zenmelix.box.ui.webview.bean.WebPageInfoBean;
import com.zenmelix.box.ui.webview.WebViewBridge;
import com.zenmelix.box.ui.webview.PageStateListener;
import com.sy77.app.home.R;

/**
 * X5-based counterpart of the web screen; it follows the same WebPageInfoBean rules and the same
 * initData, initView, initEvents order.
 */
public class WebX5Activity extends BaseActivity {

    /**
     * Null until initView binds it, and null for good when no bean arrived; getWebView returns it
     * as a WebViewBridge.
     */
    private WebViewX5Wrapper webView;
    private TextView titleView;

    /**
     * Set in initData and read by every later step, including finishPage for the closing
     * animation.
     */
    private WebPageInfoBean pageInfo;

    public static void start(Activity activity, WebPageInfoBean pageInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", pageInfo);
        ActivityTransitions.startActivityWithAnim(activity, WebX5Activity.class, pageInfo.openAnimType, bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_x5;
    }

    @Override
    public void initView() {
        // Returning early leaves webView and titleView unbound; initEvents checks for the same
        // null and finishes before using them.
        if (pageInfo == null)
            return;
        LinearLayout navLL = findViewById(R.id.navLL);
        webView = findViewById(R.id.viewweb);
        titleView = findViewById(R.id.title);

        TextView backTV = findViewById(R.id.backTV);

        // An empty color string gives white. With a color, statusbarLight 1 passes true, 2 passes
        // false, and any other value calls the color-only setter; "#ffffff" is each parse's
        // fallback.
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

        // Full screen is requested 500 ms later through the main-thread handler, and only when
        // isFullScreen is 1.
        if (pageInfo.isFullScreen == 1) {
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFullScreen(WebX5Activity.this, true);
                }
            }, 500L);
        }

        // A missing navConfig hides the bar, and notifyTitle then has nothing to update.
        if (pageInfo.navConfig == null) {
            navLL.setVisibility(View.GONE);
        } else {
            // The iconfont.ttf asset becomes the back label's typeface; it is created anew on each
            // initView.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
            backTV.setTypeface(typeface);

            // The placeholder stays until notifyTitle supplies a title, and only when no title was
            // configured.
            if (TextUtils.isEmpty(pageInfo.navConfig.title)) {
                titleView.setText("加载中...");
            } else {
                titleView.setText(pageInfo.navConfig.title);
            }
            backTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back taps use onBackPressed, not finishPage.
                    onBackPressed();
                }
            });

            // These fall back to white for the background and #333333 for the back label.
            navLL.setBackgroundColor(UrlResolver.parseColor(pageInfo.navConfig.navBgColor, "#ffffff"));
            backTV.setTextColor(UrlResolver.parseColor(pageInfo.navConfig.backColor, "#333333"));
            // The title falls back to black instead of gray.
            titleView.setTextColor(UrlResolver.parseColor(pageInfo.navConfig.titleColor, "#000000"));
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Null if the intent lacks the bean; the later steps check for that.
        pageInfo = getIntent().getParcelableExtra("data");
        if (pageInfo != null) {
            pageKey = pageInfo.key;
            // screenRotation 1 means portrait; any other value means landscape.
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
        // There is no bean to supply openAnimType, so type 1 is used. The early return keeps the
        // unbound webView from being used.
        if (pageInfo == null) {
            ToastUtils.getInstance().show("数据错误", Toast.LENGTH_LONG);
            ActivityTransitions.finishWithAnim(this, 1);
            return;
        }
        // The wrapper's look and back behavior are set before load starts the page.
        if (pageInfo.isTransparent == 1) {
            webView.setTransparentBackground();
        }
        webView.setLoadingStyle(pageInfo.loadingAnimType);
        webView.setBackPressMode(pageInfo.backAction);

        // Only notifyTitle does work; result and progress are ignored.
        webView.load(this, pageInfo.url, new PageStateListener() {
            @Override
            public void notifyResult(boolean success, String message) {
            }

            @Override
            public void notifyProgress(int newProgress) {
            }

            @Override
            public void notifyTitle(String title) {
                // The page's own title is used only when the nav bar exists and has no configured
                // title.
                if (pageInfo != null && pageInfo.navConfig != null && TextUtils.isEmpty(pageInfo.navConfig.title)) {
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    }
                }
            }
        });
    }

    /**
     * Left empty: no extra work on back or release.
     */
    @Override
    public void handleBack() {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
