/*
 * Shows a full-screen loading layer with a rotating image and a message on top of a BaseActivity.
 * The layout is inflated and added to the activity's content on the first show, then only switched
 * between visible and invisible. show sets whether touches on the layer are consumed and whether
 * it counts as cancelable, and starts the rotation; hide clears both flags and stops it. The
 * animating flag keeps repeated show calls from restarting the rotation.
 */
package com.zenmelix.box.ui.imagepicker;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelix.box.base.BaseActivity;
import com.sy77.app.home.R;

public class LoadingOverlay {

    private RelativeLayout layout;
    private TextView messageView;
    private ImageView animView;
    private RotateAnimation rotateAnim;
    private boolean inflated;
    private boolean cancelable;
    private boolean touchBlocked;
    private boolean animating;

    private BaseActivity activity;

    public LoadingOverlay(BaseActivity activity) {
        this.activity = activity;
    }

    private void inflateView() {
        View view = View.inflate(activity, R.layout.view_picker_loading, null);
        animView = view.findViewById(R.id.webAnim);
        layout = view.findViewById(R.id.webCallRL);
        messageView = view.findViewById(R.id.msg);
        // The listener returns true only while touchBlocked is set, consuming touches so the views
        // underneath do not receive them.
        layout.setOnTouchListener(this::handleTouch);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(view, params);
        inflated = true;

        // Loaded once here and reused by every later show.
        rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.web_js_call_circle);
    }

    private boolean handleTouch(View v, MotionEvent event) {
        if (touchBlocked) return true;
        return false;
    }

    /**
     * Only reports the value given to the last show, or false after hide.
     */
    public boolean getCancelable() {
        return cancelable;
    }

    public void hide() {
        touchBlocked = false;
        cancelable = false;
        if (animating) {
            animating = false;
            if (animView != null) animView.clearAnimation();
        }
        // Before the first show the layout is null, so hide then only resets the flags.
        if (layout != null) layout.setVisibility(View.INVISIBLE);
    }

    public void show(String message, boolean blocked, boolean cancelable) {
        if (!inflated) {
            inflateView();
        }
        touchBlocked = blocked;
        LoadingOverlay.this.cancelable = cancelable;
        layout.setVisibility(View.VISIBLE);
        // A null or empty message falls back to the default loading text.
        if (TextUtils.isEmpty(message)) message = "数据加载中...";
        messageView.setText(message);

        if (!animating) {
            animating = true;
            animView.startAnimation(rotateAnim);
        }
    }
}
