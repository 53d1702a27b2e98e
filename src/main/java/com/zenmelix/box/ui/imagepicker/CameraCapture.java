/*
 * Launches the system camera to take a photo or record a video into a new file under the app's
 * external "XSWFile/temp" directory, and reports the outcome through a Callback. startImageCapture
 * or startVideoCapture creates the file, wraps it in a Uri, keeps that Uri in outputUri and starts
 * the camera with request code 1346 or 1347. The hosting activity must forward its
 * onActivityResult here, where a matching code turns outputUri back into a path and ends in
 * onSuccess, onError or onCancel. Each start overwrites outputUri, so only the capture started
 * last can be reported.
 */
package com.zenmelix.box.ui.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

public class CameraCapture {

    private Activity activity;
    private Callback callback;
    /**
     * Written by each start method and read by onActivityResult; a second start before the first
     * result arrives replaces it.
     */
    private Uri outputUri;


    public CameraCapture(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Must equal the authority built in getUriForFile, because getFilePath compares Uri
     * authorities against it to recognise FileProvider Uris.
     */
    private String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".qiqiapp.fileprovider";
    }

    /**
     * From Android N on, a content Uri from FileProvider is returned; earlier versions get a file
     * Uri whose path getFilePath uses unchanged.
     */
    private static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".qiqiapp.fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    private File createTempImageFile(Context context) {
        String filePath = context.getExternalFilesDir("XSWFile").getAbsolutePath() + File.separator + "temp";
        File tempDir = new File(filePath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // The millisecond timestamp keeps names distinct between captures, giving names of the
        // form pic_<millis>.jpg.
        return new File(tempDir, "pic_" + System.currentTimeMillis() + ".jpg");
    }

    private File createTempVideoFile(Context context) {
        String filePath = context.getExternalFilesDir("XSWFile").getAbsolutePath() + File.separator + "temp";
        File tempDir = new File(filePath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return new File(tempDir, "video_" + System.currentTimeMillis() + ".mp4");
    }

    /**
     * 获取绝对路径
     */
    private String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String filePath;
        //FileProvider 生成的 Uri 需要去掉 root_path 前缀
        if (TextUtils.equals(uri.getAuthority(), getFileProviderAuthority(context))) {
            // For example /root_path/storage/x/pic_1.jpg becomes /storage/x/pic_1.jpg.
            filePath = new File(uri.getPath().replace("root_path/", "")).getAbsolutePath();
        } else {
            filePath = uri.getPath();
        }
        return filePath;
    }

    private void onFileSelected(String path) {
        // A null or empty path is reported through onError instead of onSuccess.
        if (TextUtils.isEmpty(path)) {
            callback.onError("获取图片路径失败");
            return;
        }
        callback.onSuccess(path);
    }

    public void startVideoCapture(int duration, int quality) {
        File file = createTempVideoFile(activity.getApplicationContext());
        outputUri = getUriForFile(activity.getApplicationContext(), file);
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The read grant is added only where the Uri is a content Uri; a file Uri needs no
            // grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // 设置视频录制的质量
        quality = (quality == 0 || quality == 1) ? quality : 1;
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);
        // 设置视频录制的最长时间
        if (duration > 0)
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, duration);
        // When no activity can handle the intent, only onError fires, but outputUri has already
        // been replaced by the new file's Uri.
        if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            callback.onError("很抱歉，无法打开相机");
        } else {
            activity.startActivityForResult(intent, 1347);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes share one path because outputUri holds whichever capture started last; other
        // codes are ignored so the activity can forward every result here.
        if (requestCode == 1346 || requestCode == 1347) {
            // data is not read because the output location is already known; any result other than
            // RESULT_OK goes to onCancel.
            if (resultCode == Activity.RESULT_OK) {
                onFileSelected(getFilePath(activity, outputUri));
            } else {
                callback.onCancel();
            }
        }
    }

    public void startImageCapture() {
        File file = createTempImageFile(activity.getApplicationContext());
        outputUri = getUriForFile(activity.getApplicationContext(), file);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            callback.onError("很抱歉，无法打开相机");
        } else {//启动相机
            activity.startActivityForResult(intent, 1346);
        }
    }

    public interface Callback {

        void onSuccess(String path);
        void onCancel();
        void onError(String errorMsg);
    }
}
