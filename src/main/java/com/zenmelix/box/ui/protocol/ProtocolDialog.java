/*
 * Shows the privacy/protocol consent dialog once and reports the outcome through ProtocolCallback.
 * checkProtocol is the entry point: if the "showProtocol" preference is already true it reports
 * false at once; otherwise it builds the dialog from a ProtocolInfoBean. Agreeing stores the flag
 * and reports true. Disagreeing never calls the callback; it shows the configured tip and, for
 * type 1, closes every activity.
 */
package com.zenmelix.box.ui.protocol;

import lib.common.core.toast.ToastUtils;

import corelib.common.base.util.AppPreferences;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.data.bean.ProtocolInfoBean;
import com.sy77.app.home.R;

public class ProtocolDialog {

    private BaseActivity activity;

    /**
     * Set by each checkProtocol call and read later by onAgree.
     */
    private ProtocolCallback callback;

    public ProtocolDialog(BaseActivity activity) {
        this.activity = activity;
        new Handler(Looper.getMainLooper());
    }

    private void onAgree(Dialog dialog, View view) {
        // Persisting the flag makes later checkProtocol calls skip the dialog.
        AppPreferences.getInstance().putBoolean("showProtocol", true);
        dialog.cancel();
        if (callback != null) {
            callback.onResult(true);
        }
    }

    private void onDisagree(ProtocolInfoBean bean, Dialog dialog, View view) {
        // Reads bean.btn.left, so the bean must carry both button entries; showProtocolDialog
        // dereferences them as well.
        if(!TextUtils.isEmpty(bean.btn.left.tips)){
            ToastUtils.getInstance().show(bean.btn.left.tips,Toast.LENGTH_LONG);
        }
        // Only type 1 closes the dialog and calls activity.finishAll(); for any other type the
        // dialog stays open, so the user can only agree.
        if(bean.btn.left.type==1){
            dialog.cancel();
            activity.finishAll();
        }
    }

    private void showProtocolDialog(ProtocolInfoBean bean){
        Dialog dialog = new Dialog(activity, R.style.dialogStyle);
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // For example, a 1080 px wide screen gives a dialog width of 806 px.
        int width = (int)(metrics.widthPixels*0.746666);
        dialog.setContentView(R.layout.dialog_protocol_new);
        TextView label = dialog.findViewById(R.id.label);
        if(!TextUtils.isEmpty(bean.title)) {
            label.setText(bean.title);
        }

        TextView protocol = dialog.findViewById(R.id.protocol);

        if(!TextUtils.isEmpty(bean.message)){
            SpannableStringBuilder spannable = new HtmlLinkFormatter().toSpannable(activity,bean.message);
            protocol.setText(spannable);
            // LinkMovementMethod is needed for the UrlClickSpan links built by HtmlLinkFormatter
            // to receive taps.
            protocol.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Blocking back and outside taps leaves the two buttons as the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams dialogWindowAttributes = dialog.getWindow().getAttributes();
        dialogWindowAttributes.width = width;
        dialog.getWindow().setAttributes(dialogWindowAttributes);

        TextView right = dialog.findViewById(R.id.rightBtn);
        if(!TextUtils.isEmpty(bean.btn.right.name)){
            right.setText(bean.btn.right.name);
        }
        right.setOnClickListener(v -> onAgree(dialog,v));
        TextView left = dialog.findViewById(R.id.leftBtn);
        if(!TextUtils.isEmpty(bean.btn.left.name)){
            left.setText(bean.btn.left.name);
        }
        left.setOnClickListener(v -> onDisagree(bean,dialog,v));
        // The dialog is built in any case but shown only while the activity is not finishing, in
        // which case neither callback result is delivered.
        if (this.activity != null && !this.activity.isFinishing()) {
            dialog.show();
        }

    }

    public void checkProtocol(ProtocolInfoBean bean, ProtocolCallback callback) {
        this.callback = callback;
        // false here means the user already agreed earlier and no dialog was shown, not a refusal.
        if (AppPreferences.getInstance().getBoolean("showProtocol", false)) {
            if (callback != null) {
                callback.onResult(false);
            }
        } else {
            showProtocolDialog(bean);
        }

    }

    public interface ProtocolCallback {
        void onResult(boolean agree);
    }

}
