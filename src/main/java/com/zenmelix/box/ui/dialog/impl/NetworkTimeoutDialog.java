/*
 * Shows a message with one button that closes the dialog. createView inflates and binds the
 * layout, and initViews fills in the optional texts. Pressing the button cancels the dialog and
 * then reports onConfirm to the listener.
 */
package com.zenmelix.box.ui.dialog.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.zenmelix.box.databinding.DialogNetworkTimeoutBinding;
import com.zenmelix.box.ui.dialog.base.BaseDialog;
import com.zenmelix.box.ui.dialog.base.DialogCallback;
import com.sy77.app.home.R;

/**
 * 联网超时提示器
 */
public class NetworkTimeoutDialog extends BaseDialog<NetworkTimeoutDialog> {

    private String buttonText;
    /**
     * Looked up by id in createView, then filled in by initViews.
     */
    private TextView messageView;
    private String contentText;
    private DialogCallback listener;
    private DialogNetworkTimeoutBinding binding;


    public NetworkTimeoutDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // When buttonText is empty the layout's own button text stays.
        if (!TextUtils.isEmpty(buttonText)) {
            binding.zenmelixDialogBtn.setText(buttonText);
        }
        binding.zenmelixDialogBtn.setOnClickListener(
                (View view) -> onConfirmClick(view)
        );
        if (!TextUtils.isEmpty(contentText)) {
            messageView.setText(contentText);
        }
    }

    @Override
    public View createView() {
        // Uses 72% of the screen width in both orientations.
        setWidthRatio(0.72f);
        View rootView = View.inflate(context, R.layout.dialog_network_timeout, null);
        rootView.setTag("layout/dialog_network_timeout_0");
        messageView = rootView.findViewById(R.id.zenmelix_dialog_content);
        binding = DataBindingUtil.bind(rootView);
        return rootView;
    }

    private void onConfirmClick(View v) {
        // The dialog is cancelled before the listener runs, so onConfirm sees it already closing.
        cancel();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    public void setListener(DialogCallback dialogCallback) {
        this.listener = dialogCallback;
    }
}
