package com.zenmelix.box.ui.dialog.base;

/**
 * 对话框点击回调
 */
public class DialogCallback {

    /**
     * 返回键取消
     */
    public void onCancel(){};

    /**
     * 【确认】按钮
     */
    public void onConfirm(){};

    /**
     * 【关闭】按钮
     */
    public void onClose(){};


    /**
     * 双按钮【左侧按钮】
     */
    public void onPositive(){};

    /**
     * 双按钮【右侧按钮】
     */
    public void onNegative(){};
}
