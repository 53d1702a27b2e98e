/*
 * Connects a WebView's file-input request to the system gallery picker. openFileChooser stores the
 * caller's callbacks, one taking a single Uri and one taking a Uri array. It then launches an
 * image or video pick under request code 1555. The host activity must pass its onActivityResult
 * here, which hands the picked Uri to whichever callbacks are set and then clears them. If no
 * picker can be launched, the code shows a toast and answers the callbacks with null at once.
 */
package com.zenmelix.box.ui.webview.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.zenmelix.box.base.BaseActivity;

import java.util.Locale;

import lib.common.core.toast.ToastUtils;

public class FileChooser {
    private BaseActivity activity;
    /**
     * Either callback may be null; each one is set to null right after it receives a value, so it
     * is answered once per pick.
     */
    private ValueCallback<Uri> singleCallback;
    private ValueCallback<Uri[]> multiCallback;
    /**
     * Set once a picker screen has been started; consumePendingPick reads it and clears it in one
     * step.
     */
    private boolean pendingPick;

    public FileChooser(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Answers every held callback with null and drops it, so the web page sees an empty selection
     * instead of waiting.
     */
    private void cancelCallbacks() {
        if (singleCallback != null) {
            singleCallback.onReceiveValue(null);
            singleCallback = null;
        }
        if (multiCallback != null) {
            multiCallback.onReceiveValue(null);
            multiCallback = null;
        }
    }

    private void openImagePicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 1555);
            // Set only after startActivityForResult returns without throwing, so a failed launch
            // leaves the flag false.
            pendingPick = true;
        } catch (ActivityNotFoundException e) {
            ToastUtils.getInstance().show("很抱歉，无法打开相册", Toast.LENGTH_SHORT);
            cancelCallbacks();
        }
    }

    private void openVideoPicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            activity.startActivityForResult(Intent.createChooser(intent, "选择视频"), 1555);
            pendingPick = true;
        } catch (ActivityNotFoundException e) {
            ToastUtils.getInstance().show("很抱歉，无法选择视频", Toast.LENGTH_SHORT);
            cancelCallbacks();
        }
    }

    public void openFileChooser(ValueCallback<Uri[]> uriCallback,
                                ValueCallback<Uri> singleCallback, String acceptType) {
        multiCallback = uriCallback;
        this.singleCallback = singleCallback;
        if (acceptType.toLowerCase(Locale.getDefault()).contains("video")) {
            openVideoPicker();
        } else {
            openImagePicker();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both pickers share request code 1555, so results for any other request code are ignored.
        if (requestCode == 1555) {
            if (resultCode == Activity.RESULT_OK) {
                if (singleCallback != null) {
                    if (data != null) {
                        singleCallback.onReceiveValue(data.getData());
                    } else {
                        singleCallback.onReceiveValue(null);
                    }
                    singleCallback = null;
                }
                if (multiCallback != null) {
                    if (data != null) {
                        // Even the array form gets a single Uri, because the pick intent returns
                        // one item.
                        multiCallback.onReceiveValue(new Uri[]{data.getData()});
                    } else {
                        multiCallback.onReceiveValue(null);
                    }
                    multiCallback = null;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                cancelCallbacks();
            }
        }
    }

    /**
     * Returns true at most once after each picker launch, then false until the next launch.
     */
    public boolean consumePendingPick() {
        if (pendingPick) {
            pendingPick = false;
            return true;
        }
        return false;
    }
}
