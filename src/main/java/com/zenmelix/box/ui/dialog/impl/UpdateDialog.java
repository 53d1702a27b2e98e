/*
 * Shows an app update prompt whose layout and view ids are resolved by name through
 * ResourceHelper. Callers pass the text, close-button visibility and callback to setData before
 * show(); initViews then finds the views and applies them. While an update runs, showUpdating
 * switches the confirm button into a non-clickable percentage label, and setProgress updates that
 * label and the bar.
 */
package com.zenmelix.box.ui.dialog.impl;

import app.util.ResourceHelper;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmelix.box.ui.dialog.base.BaseDialog;
import com.zenmelix.box.ui.dialog.base.DialogCallback;

/**
 * 应用更新对话框
 */

public class UpdateDialog extends BaseDialog<UpdateDialog>{

    private String titleText;
    private String contentText;
    private boolean closeHidden;
    private TextView titleView;
    private ImageView closeButton;
    private TextView confirmButton;
    private TextView messageView;
    private ProgressBar progressBar;
    private DialogCallback listener;

    public UpdateDialog(Context context) {
        super(context);
    }


    @Override
    public View createView() {
        setWidthRatio(0.72f);
        // The layout id is looked up by its resource name rather than through R.
        return View.inflate(context, ResourceHelper.getInstance().getLayoutId("dialog_app_update"), null);
    }

    @Override
    public void initViews() {
        // The views are found only here, after attach, so the view fields stay null until the
        // dialog has been shown.
        titleView = findViewById(ResourceHelper.getInstance().getViewId("zenmelix_dialog_title"));
        messageView = findViewById(ResourceHelper.getInstance().getViewId("zenmelix_dialog_content"));
        findViewById(ResourceHelper.getInstance().getViewId("zenmelix_dialog_space"));
        progressBar = findViewById(ResourceHelper.getInstance().getViewId("zenmelix_dialog_pro"));
        confirmButton = findViewById(ResourceHelper.getInstance().getViewId("zenmelix_dialog_btn"));
        closeButton = findViewById(ResourceHelper.getInstance().getViewId("zenmelix_dialog_close"));

        // When closeHidden is true the close button is removed from the layout.
        if(!closeHidden){
            closeButton.setVisibility(View.VISIBLE);
        }else{
            closeButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            // Fake bold draws the title in bold without needing a bold typeface.
            titleView.getPaint().setFakeBoldText(true);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(contentText)) {
            messageView.setText(contentText);
        } else {
            messageView.setVisibility(View.GONE);
        }

        confirmButton.setText("立即更新");
        confirmButton.setClickable(true);

        // A full bar sits behind the initial "立即更新" label until showUpdating resets it to 0.
        progressBar.setProgress(100);

        confirmButton.setOnClickListener(this::onConfirmClick);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onClose();
                }
            }
        });

    }

    private void onConfirmClick(View v) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * Must be called before show, because initViews reads these fields only once, on attach.
     */
    public void setData(String title, String content, boolean closeHidden, DialogCallback callback){
        this.titleText = title;
        this.contentText = content;
        this.closeHidden = closeHidden;
        this.listener = callback;
    }

    /**
     * Call only after the dialog has been shown, because confirmButton and progressBar are
     * assigned in initViews. For example, 42 shows "42%" and fills the bar to 42.
     */
    public void setProgress(int progress) {
        confirmButton.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    /**
     * The confirm button stops responding to clicks and the close button is hidden, so until
     * dismissed the dialog offers no exit through either button.
     */
    public void showUpdating() {
        messageView.setText("正在更新，请耐心等待");
        messageView.setGravity(Gravity.CENTER);
        confirmButton.setText("0%");
        confirmButton.setClickable(false);

        progressBar.setProgress(0);
        closeButton.setVisibility(View.GONE);
    }
}
