package com.geetest.onelogin.listener;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geetest.onelogin.view.GTContainerWithLifecycle;
import com.geetest.onelogin.view.GTGifView;
import com.geetest.onelogin.view.GTVideoView;
import com.geetest.onelogin.view.LoadingImageView;

import org.json.JSONObject;

/**
 * Stand-in for the Geetest OneLogin SDK's sign-in listener. onResult gets the outcome: "status"
 * 200 with the token, or another status with an "errorCode". The auth-page callbacks have empty
 * defaults (the stand-in shows no auth page, so it never calls them).
 */
public abstract class AbstractOneLoginListener {

    /** The outcome of requestToken. */
    public abstract void onResult(JSONObject result);

    public void onAuthActivityCreate(Activity activity) {
    }

    /** The auth page's views, for the app to adjust. */
    public void onAuthActivityViewInit(TextView view1, TextView view2, TextView view3, TextView view4,
            TextView view5, TextView view6, CheckBox view7, RelativeLayout view8, RelativeLayout view9,
            RelativeLayout view10, RelativeLayout view11, LinearLayout view12, RelativeLayout view13,
            RelativeLayout view14, ImageView view15, ImageView view16, LoadingImageView view17,
            GTGifView view18, GTContainerWithLifecycle view19, GTVideoView view20, ImageView view21,
            FrameLayout view22) {
    }

    public void onLoginButtonClick() {
    }

    /** A privacy clause link was tapped. */
    public void onPrivacyClick(String name, String url) {
    }
}
