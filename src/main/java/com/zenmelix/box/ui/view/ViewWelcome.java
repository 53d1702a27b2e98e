/*
 * Welcome overlay that inflates view_welcome and turns taps on its Lottie view into a URL passed
 * to a ClickListener. A tap asks WelcomePageUtil.takeWelcomeUrl for a URL and forwards it only
 * when a listener is set and the URL is non-empty. show() makes the overlay visible and passes the
 * Lottie view to WelcomePageUtil.showWelcome. refreshImage swaps in a static, center-cropped
 * welcome_pic when SdkInfo.isOnline() is true.
 */
package com.zenmelix.box.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.zenmelix.box.sdk.SdkInfo;
import com.zenmelix.box.util.WelcomePageUtil;
import com.sy77.app.home.R;

public class ViewWelcome extends RelativeLayout {

    private LottieAnimationView lottieView;
    private ClickListener clickListener;

    public ViewWelcome(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_welcome, this);
        // Must follow inflate, since bindClickListener looks up R.id.lottieView among the inflated
        // children.
        bindClickListener();
    }

    public ViewWelcome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_welcome, this);
        bindClickListener();
    }

    private void bindClickListener() {
        lottieView = findViewById(R.id.lottieView);
        lottieView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, takeWelcomeUrl is not called at all.
                if (clickListener != null) {
                    String url = WelcomePageUtil.takeWelcomeUrl();
                    // A null or empty URL makes the tap do nothing.
                    if (!TextUtils.isEmpty(url)) {
                        clickListener.onWelcomeClick(url);
                    }
                }
            }
        });
    }

    public void refreshImage() {
        if (SdkInfo.isOnline()) {
            // When SdkInfo.isOnline() is false the current image is left as it is.
            lottieView.setImageResource(R.drawable.welcome_pic);
            lottieView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
        // The view is made visible before it is passed to showWelcome.
        WelcomePageUtil.showWelcome(lottieView);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onWelcomeClick(String url);
    }
}
