/*
 * Requests storage or camera permission for an image source and, when it is denied, shows a dialog
 * whose texts come from PickerManager's configuration. start stores the source type and callback,
 * then runs requestPermission. If the permission is already held, onGranted is reported at once;
 * otherwise onRequesting is reported and PermissionUtils asks the user. A denial reports onDenied
 * and then shows the dialog: its positive button ends with onClose, and its negative button either
 * asks again or, after a permanent denial, opens the app settings and sets pendingGrant so that
 * the host's onResume repeats the check.
 */
package com.zenmelix.box.ui.imagepicker;

import android.Manifest;

import com.lk.qqlib.permission.PermissionUtils;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.data.bean.PermissionInfo;
import com.zenmelix.box.ui.dialog.base.DialogCallback;
import com.zenmelix.box.ui.dialog.impl.ButtonsDialog;

import java.util.List;

/**
 * 处理动态权限申请及拒绝后的提示
 */
public class ImagePermissionHelper {
    private BaseActivity activity;
    private PermissionCallback callback;
    /**
     * Source type 1 means storage, which asks for read and write external storage; any other value
     * means camera.
     */
    private int sourceType;
    /**
     * Set only when the user is sent to the app settings, and consumed once by onResume so that
     * later resumes do not ask again.
     */
    private boolean pendingGrant;

    public ImagePermissionHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Must run before onResume can act, since requestPermission calls through callback.
     */
    public void start(int sourceType, PermissionCallback callback) {
        this.callback = callback;
        this.sourceType = sourceType;
        requestPermission();
    }

    public void onResume() {
        if (pendingGrant) {
            pendingGrant = false;
            requestPermission();
        }
    }

    private void requestPermission() {
        // This single permission decides whether the request is skipped; for storage only read is
        // checked, though read and write are both requested.
        final String permission = sourceType == 1 ?
                Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.CAMERA;
        if (PermissionUtils.hasPermission(activity,permission)) {
            callback.onGranted();
        } else {
            callback.onRequesting();
            String[] permissionGroup;
            if (sourceType == 1) {
                permissionGroup = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            } else {
                permissionGroup = new String[]{
                        Manifest.permission.CAMERA};
            }
            PermissionUtils.requestPermissions(activity, permissionGroup, new com.lk.qqlib.permission.PermissionCallback() {
                @Override
                public void onGranted() {
                    callback.onGranted();
                }

                @Override
                public void onDenied(List<String> permissions, boolean alwaysDenied) {
                    callback.onDenied(alwaysDenied);
                    // onDenied reaches the caller before the dialog appears, so the caller can
                    // update its state first.
                    showRefuseDialog(alwaysDenied);
                }
            });
        }
    }

    private void showRefuseDialog(boolean forever) {
        final ButtonsDialog dialog = new ButtonsDialog(activity, 2);
        PermissionInfo.DialogTip msg;
        // Dialog texts are picked by source and by whether the denial is permanent, giving four
        // possible texts.
        if (sourceType == 1) {
            if (forever) {
                msg = PickerManager.getInstance().getSdPermission().foreverRefuse;
            } else {
                msg = PickerManager.getInstance().getSdPermission().firstRefuse;
            }
        } else {
            if (forever) {
                msg = PickerManager.getInstance().getCameraPermission().foreverRefuse;
            } else {
                msg = PickerManager.getInstance().getCameraPermission().firstRefuse;
            }
        }
        dialog.setTitleText(msg.title);
        dialog.setContentText(msg.content);
        dialog.setRightButtonText(msg.btnRight);
        dialog.setLeftButtonText(msg.btnLeft);
        // Touching outside cannot dismiss the dialog, so the user must press a button, which leads
        // to either onClose or another attempt.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new DialogCallback() {
            @Override
            public void onPositive() {
                dialog.cancel();
                callback.onClose();
            }

            @Override
            public void onNegative() {
                dialog.cancel();
                if (forever) {
                    pendingGrant = true;
                    // The retry happens later, when the host activity forwards its onResume after
                    // the user returns from the settings screen.
                    PermissionUtils.openAppSettingsForced(activity.getApplicationContext());
                } else {
                    requestPermission();
                }
            }
        });
        dialog.show();
    }


    interface PermissionCallback {
        void onGranted();

        void onDenied(boolean forever);

        void onRequesting();

        void onClose();
    }

}
