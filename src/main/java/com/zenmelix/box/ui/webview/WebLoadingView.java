/*
 * Overlay drawn over a web page while it loads. Depending on loadingType it shows nothing, a top
 * progress bar or a spinning image, and it also holds an error panel with a refresh button. The
 * owner sets the type with setLoadingType, calls bindListener to start a load's indicator, feeds
 * updateProgress, and ends with hide or showError. The refresh button calls back into the bound
 * WebViewBridge with reload(true).
 */
package com.zenmelix.box.ui.webview;

import net.calnovan.LogHelper;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sy77.app.home.R;

public class WebLoadingView extends RelativeLayout {
    private WebViewBridge listener;
    private int loadingType; //0.不加载  1.进度条  2.菊花
    private View whiteBgView;
    private LinearLayout errView;
    private ProgressBar progressBar;
    private ImageView loadingImage;

    private RotateAnimation loadingAnimation;   //菊花动画

    public WebLoadingView(Context context) {
        this(context, null);
    }

    public WebLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates the layout into this view itself, and every lookup below depends on that. Each
        // part starts hidden or invisible, so nothing shows until bindListener or showError.
        inflate(context, R.layout.view_network_disable, this);

        whiteBgView = this.findViewById(R.id.whiteBgView);
        whiteBgView.setVisibility(View.INVISIBLE);

        progressBar = this.findViewById(R.id.toploadingProgressBar);
        progressBar.setVisibility(View.GONE);

        loadingImage = this.findViewById(R.id.loadingImage);
        loadingImage.setVisibility(View.GONE);

        Context appContext = context.getApplicationContext();
        // One animation object is loaded here and reused for every spinner start in bindListener.
        loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(appContext, R.anim.loading_rotate_ani);
        errView = this.findViewById(R.id.errView);
        errView.setVisibility(View.INVISIBLE);

        TextView refreshBtn = this.findViewById(R.id.refresh);
        refreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses whichever listener bindListener last stored; before the first bindListener
                // call it is null.
                listener.reload(true);
            }
        });
    }

    public void hide() {
        setVisibility(View.GONE);
        // Only type 2 starts the spinner animation, so only then is it cleared.
        if (loadingType == 2) {
            loadingImage.clearAnimation();
        }
    }

    public void updateProgress(int progress) {
        LogHelper.logError("web load Progress :" + progress);
        // Progress is shown only for type 1; values sent for types 0 and 2 are ignored. On API 24+
        // the bar animates to the new value.
        if (loadingType == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(progress, true);
            } else {
                progressBar.setProgress(progress);
            }
        }
    }

    public void setLoadingType(int loadingType) {
        this.loadingType = loadingType;
    }

    public void showError() {
        setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // whiteBgView is shown beneath the error panel. Both stay visible until the next
        // bindListener sets them invisible again.
        whiteBgView.setVisibility(View.VISIBLE);
        errView.setVisibility(View.VISIBLE);
    }

    /**
     * Besides storing the listener, this resets the view for a new load: the error panel goes, and
     * the progress bar restarts at 0, or the spinner starts. It reads loadingType at call time, so
     * changing the type afterwards has no effect until the next call.
     */
    public void bindListener(WebViewBridge listener) {
        this.listener = listener;

        LogHelper.logError("loadinType:" + loadingType);
        if (loadingType == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            whiteBgView.setVisibility(View.INVISIBLE);
            errView.setVisibility(View.INVISIBLE);
            if (loadingType == 1) {
                loadingImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            } else if (loadingType == 2) {
                loadingImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                loadingImage.startAnimation(loadingAnimation);
            }
        }
    }

    public void onPageEvent(int errorCode, String description) {
    }

}
