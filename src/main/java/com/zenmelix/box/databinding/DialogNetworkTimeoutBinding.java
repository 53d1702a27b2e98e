package com.zenmelix.box.databinding;

import android.view.View;
import android.widget.TextView;

import com.sy77.app.home.R;

/**
 * Views of res/layout/dialog_network_timeout.xml (what data binding would generate for it).
 */
public class DialogNetworkTimeoutBinding {
    private final View root;
    public final TextView zenmelixDialogBtn;

    private DialogNetworkTimeoutBinding(View root) {
        this.root = root;
        zenmelixDialogBtn = root.findViewById(R.id.zenmelix_dialog_btn);
    }

    public static DialogNetworkTimeoutBinding bind(View root) {
        return new DialogNetworkTimeoutBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
