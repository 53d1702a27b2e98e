package com.zenmelix.box.databinding;

import android.view.View;
import android.widget.TextView;

import com.sy77.app.home.R;

/**
 * Views of res/layout/dialog_btn_two.xml (what data binding would generate for it).
 */
public class DialogBtnTwoBinding {
    private final View root;
    public final TextView dialogTitle;
    public final TextView dialogContent;
    public final View dialogSpace;
    public final View dialogBtnLL;
    public final TextView dialogBtnLeft;
    public final TextView dialogBtnRight;
    public final TextView dialogBtn;

    private DialogBtnTwoBinding(View root) {
        this.root = root;
        dialogTitle = root.findViewById(R.id.dialog_title);
        dialogContent = root.findViewById(R.id.dialog_content);
        dialogSpace = root.findViewById(R.id.dialog_space);
        dialogBtnLL = root.findViewById(R.id.dialog_btnLL);
        dialogBtnLeft = root.findViewById(R.id.dialog_btn_left);
        dialogBtnRight = root.findViewById(R.id.dialog_btn_right);
        dialogBtn = root.findViewById(R.id.dialog_btn);
    }

    public static DialogBtnTwoBinding bind(View root) {
        return new DialogBtnTwoBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
