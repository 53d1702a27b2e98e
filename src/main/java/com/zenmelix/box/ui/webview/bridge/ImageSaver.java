/*
 * Saves an image, given as a URL or as inline base64 data, into the external DCIM/Camera folder,
 * then asks the media scanner to index the new file. The public entry points store the URL and
 * result callback in fields and start the storage permission request, either directly or after a
 * confirmation dialog. The permission callback, the rationale dialog and handlePermissionResult
 * all read those same fields to reach saveImage. Each outcome ends in reportSaveSuccess or
 * reportSaveFailure, which answer the callback with a small JSON string or show a toast when no
 * callback is set. The host must call handlePermissionResult to clear the two flag fields and to
 * finish a save that waited on the settings screen.
 */
package com.zenmelix.box.ui.webview.bridge;

import lib.common.core.toast.ToastUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.ui.dialog.base.DialogCallback;
import com.zenmelix.box.ui.dialog.impl.ButtonsDialog;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;
import com.sy77.app.home.R;

import java.io.File;
import java.util.List;

import app.image.ImageLoader;
import app.image.listener.BitmapResultCallback;
import app.image.listener.LoadListener;
import app.util.DeviceInfo;
import app.util.ImageUtils;
import com.lk.qqlib.base.ApplicationUtils;
import com.lk.qqlib.permission.PermissionCallback;
import com.lk.qqlib.permission.PermissionUtils;
import com.zenmelix.box.util.file.FileUtils;

public class ImageSaver {
    private BaseActivity activity;
    /**
     * Set only when the user is sent to the app settings after a permanent denial;
     * handlePermissionResult then rechecks the write permission and either saves or fails.
     */
    private boolean awaitingPermission;
    /**
     * Null in the confirm-dialog flow, which makes both report methods fall back to toasts.
     */
    private ResultCallback<String> callback;
    /**
     * Shared by every step of the flow because the permission and dialog callbacks take no
     * arguments; a new save call overwrites it.
     */
    private String imageUrl;
    /**
     * Raised before each permission request and cleared only by handlePermissionResult.
     */
    private boolean requestingPermission;

    public ImageSaver(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    /**
     * Requests both storage permissions together; a grant saves whatever imageUrl holds at that
     * moment, and a denial shows the rationale dialog with the permanent flag passed through.
     */
    private void requestStoragePermission() {
        this.requestingPermission = true;
        PermissionUtils.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionCallback() {
            @Override
            public void onGranted() {
                ImageSaver.this.saveImage(ImageSaver.this.imageUrl);
            }

            @Override
            public void onDenied(List<String> deniedPermissions, boolean permanentDenied) {
                ImageSaver.this.showPermissionDialog(permanentDenied);
            }
        });
    }

    /**
     * Returns the path with a trailing slash so callers can append a file name directly, creating
     * the folder and any missing parents on first use.
     */
    private String getCameraDirectory() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        File file = new File(externalStorageDirectory.toString() + "/DCIM/Camera/");
        String path = externalStorageDirectory.toString() + "/DCIM/Camera/";
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Code 1 is used for missing storage or permission and code 2 for load, decode or write
     * failures; for example, code 2 yields {"result":0,"errorCode":2}.
     */
    private void reportSaveFailure(int errorCode) {
        if (this.callback != null) {
            this.callback.onResult("{\"result\":0,\"errorCode\":" + errorCode + "}");
        } else {
            ToastUtils.getInstance().show("保存图片失败，请稍后重试", R.drawable.toast_warn, 0);
        }
    }

    private void reportSaveSuccess() {
        if (this.callback != null) {
            this.callback.onResult("{\"result\":1}");
        } else {
            ToastUtils.getInstance().show("保存图片成功", R.drawable.toast_success, 0);
        }
    }

    /**
     * URLs starting with "http" or the protocol-relative "//" are fetched through ImageLoader and
     * report asynchronously; anything else is parsed as inline data and reports before returning.
     */
    private void saveImage(String url) {
        if (!DeviceInfo.isExternalStorageMounted()) {
            ToastUtils.getInstance().showWarning("请插入Sdcard，再进行保存", 1);
            reportSaveFailure(1);
        } else if (url.startsWith("http") || url.startsWith("//")) {
            // The name has no extension yet, so basePath looks like .../DCIM/Camera/qiqi_<millis>,
            // and each branch appends the extension once the format is known.
            final String fileName = "qiqi_" + System.currentTimeMillis();
            final String basePath = getCameraDirectory() + fileName;
            // GIFs copy the loader's cached file rather than re-encoding a decoded bitmap, which
            // would keep only one frame.
            if (url.toLowerCase().endsWith("gif")) {
                ImageLoader.display(url, null, new LoadListener() {
                    @Override
                    public void onLoadComplete(String imageUri, View view, byte[] bytes) {
                        String gifPath = basePath + ".gif";
                        File cacheFile = ImageLoader.getCacheFile(url);
                        // The copy runs only when the cache holds the file, and the scan broadcast
                        // is sent only if the target exists afterwards.
                        if (cacheFile != null && cacheFile.exists()) {
                            FileUtils.copy(cacheFile, new File(gifPath));
                        }
                        if (new File(gifPath).exists()) {
                            ImageSaver.this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + gifPath)));
                        }
                        ImageSaver.this.reportSaveSuccess();
                    }

                    @Override
                    public void onLoadFailed(String imageUri, View view, String failReason) {
                        ImageSaver.this.reportSaveFailure(2);
                    }
                });
                // Returning here keeps a GIF from also going through the bitmap path below.
                return;
            }
            ImageLoader.displayInto(url, null, new BitmapResultCallback() {
                @Override
                public void onLoadComplete(String imageUri, View view, Bitmap bitmap) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(basePath);
                    // The format depends on ".png" appearing anywhere in the lowercased URL, so
                    // "a.PNG?x=1" saves as PNG and every other URL saves as JPEG.
                    sb.append(url.toLowerCase().contains(".png") ? ".png" : ".jpg");
                    String imagePath = sb.toString();
                    String savedPath = url.toLowerCase().contains(".png") ? ImageUtils.saveBitmap(imagePath, bitmap, Bitmap.CompressFormat.PNG) : ImageUtils.saveBitmap(imagePath, bitmap, Bitmap.CompressFormat.JPEG);
                    // An empty or null path from saveBitmap counts as a write failure.
                    if (TextUtils.isEmpty(savedPath)) {
                        ImageSaver.this.reportSaveFailure(2);
                        return;
                    }
                    // The scan broadcast asks the system to index the new file so it shows up in
                    // the gallery.
                    ImageSaver.this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + imagePath)));
                    ImageSaver.this.reportSaveSuccess();
                }

                @Override
                public void onLoadFailed(String imageUri, View view, String failReason) {
                    ImageSaver.this.reportSaveFailure(2);
                }
            });
        } else {
            // Inline image data: a header and a base64 payload separated by a comma
            String[] split = url.split(",");
            // Fewer than two parts means there is no payload after a comma.
            if (split.length >= 2) {
                String header = split[0];
                Bitmap bitmap = ImageUtils.decodeBase64Bitmap(split[1]);
                if (bitmap != null) {
                    String fileName = "qiqi_" + System.currentTimeMillis();
                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                    // A header such as data:image/png;base64 selects PNG; any other header falls
                    // back to JPEG.
                    if (header.contains("png")) {
                        compressFormat = Bitmap.CompressFormat.PNG;
                        fileName = fileName + ".png";
                    } else {
                        fileName = fileName + ".jpg";
                    }
                    String imagePath = getCameraDirectory() + fileName;
                    if (!TextUtils.isEmpty(ImageUtils.saveBitmap(imagePath, bitmap, compressFormat))) {
                        this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + imagePath)));
                        reportSaveSuccess();
                        return;
                    }
                    reportSaveFailure(2);
                    return;
                }
                reportSaveFailure(2);
                return;
            }
            reportSaveFailure(2);
        }
    }

    /**
     * Only the negative callback acts. It repeats the request, or after a permanent denial opens
     * the system settings and sets awaitingPermission. Cancel and positive both end the save with
     * code 1.
     */
    private void showPermissionDialog(final boolean permanentDenied) {
        final ButtonsDialog buttonsDialog = new ButtonsDialog(this.activity, 2);
        if (permanentDenied) {
            buttonsDialog.setContentText("保存图片到您的手机相册,需要您授予手机存储权限，请前往设置开启");
            buttonsDialog.setTitleText("");
            buttonsDialog.setLeftButtonText("取消");
            buttonsDialog.setRightButtonText("前往设置");
        } else {
            buttonsDialog.setContentText("保存图片到您的手机相册,需要您授予手机存储权限");
            buttonsDialog.setTitleText("");
            buttonsDialog.setLeftButtonText("取消");
            buttonsDialog.setRightButtonText("授权");
        }
        buttonsDialog.setListener(new DialogCallback() {
            @Override
            public void onCancel() {
                buttonsDialog.cancel();
                ImageSaver.this.reportSaveFailure(1);
            }

            @Override
            public void onPositive() {
                buttonsDialog.cancel();
                ImageSaver.this.reportSaveFailure(1);
            }

            @Override
            public void onNegative() {
                buttonsDialog.cancel();
                if (permanentDenied) {
                    ImageSaver.this.awaitingPermission = true;
                    PermissionUtils.openAppSettingsForced(ApplicationUtils.getApplication());
                } else {
                    ImageSaver.this.requestStoragePermission();
                }
            }
        });
        buttonsDialog.show();
    }

    /**
     * The negative callback continues to the permission request, while the positive callback only
     * closes the dialog and reports nothing.
     */
    private void showSaveConfirmDialog() {
        final ButtonsDialog buttonsDialog = new ButtonsDialog(this.activity, 2);
        buttonsDialog.setContentText("是否保存该图片到您的手机相册？");
        buttonsDialog.setTitleText("");
        buttonsDialog.setLeftButtonText("否");
        buttonsDialog.setRightButtonText("是");
        buttonsDialog.setListener(new DialogCallback() {
            @Override
            public void onPositive() {
                buttonsDialog.cancel();
            }

            @Override
            public void onNegative() {
                buttonsDialog.cancel();
                ImageSaver.this.requestStoragePermission();
            }
        });
        buttonsDialog.setCancelable(true);
        buttonsDialog.setCanceledOnTouchOutside(true);
        buttonsDialog.show();
    }

    // Returns true when a pending permission request or settings visit was handled
    public boolean handlePermissionResult() {
        if (this.requestingPermission) {
            this.requestingPermission = false;
            return true;
        }
        if (this.awaitingPermission) {
            // Only the write permission is rechecked after returning from settings.
            if (PermissionUtils.hasPermission(ApplicationUtils.getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                saveImage(this.imageUrl);
            } else {
                reportSaveFailure(1);
            }
        }
        if (this.awaitingPermission) {
            this.awaitingPermission = false;
            return true;
        }
        return false;
    }

    /**
     * Skips the confirmation dialog and goes straight to the permission request, with results
     * delivered to the given callback.
     */
    public void save(String url, ResultCallback<String> resultCallback) {
        this.imageUrl = url;
        this.callback = resultCallback;
        requestStoragePermission();
    }

    /**
     * Drops any earlier callback so that results appear as toasts; the return value is always
     * true.
     */
    public boolean saveWithConfirm(String url) {
        this.imageUrl = url;
        this.callback = null;
        showSaveConfirmDialog();
        return true;
    }
}
