/*
 * Shows an in-app update dialog for one APK download and reflects its progress. showUpdateDialog
 * stores the activity, URL, texts and close flag in the shared instance, then startDownload
 * registers the listener, submits the task and shows the dialog. The transfer itself begins only
 * when the user confirms. Listener events drive the dialog: progress moves the bar, installing
 * closes it, and an error closes it and offers a retry that runs startDownload again.
 */
package com.zenmelix.box.util;

import android.app.Activity;

import com.lk.qqlib.apploader.AppLoaderFacade;
import com.lk.qqlib.apploader.event.DownloadException;
import com.lk.qqlib.apploader.event.LoadResult;
import com.lk.qqlib.apploader.model.AppInfo;
import com.zenmelix.box.ui.dialog.base.DialogCallback;
import com.zenmelix.box.ui.dialog.impl.ButtonsDialog;
import com.zenmelix.box.ui.dialog.impl.UpdateDialog;

public class AppUpdateDialog {
    /**
     * Its fields outlive each call, so a later showUpdateDialog replaces the activity and download
     * settings of an earlier one.
     */
    private static AppUpdateDialog instance;
    private UpdateDialog updateDialog;
    private Activity activity;
    private DownloadListener downloadListener;

    private String apkUrl;
    private String title;
    private String content;
    private boolean closeHidden;

    private AppUpdateDialog() {
    }

    public static AppUpdateDialog getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops a thread that waited there from
            // replacing an instance another thread just created.
            synchronized (AppUpdateDialog.class) {
                if (instance == null) {
                    instance = new AppUpdateDialog();
                }
            }
        }
        return instance;
    }

    private void dismissDialog(){
        // The listener is unregistered first, so later download events stop reaching this dialog.
        AppLoaderFacade.removeCallback(downloadListener);
        if (updateDialog != null){
            updateDialog.cancel();
        }
    }

    /**
     * Created once and reused, so addCallback and removeCallback always receive the same object.
     */
    private void ensureDownloadListener(){
        if (downloadListener == null){
            downloadListener = new DownloadListener();
        }
    }

    /**
     * Only progress, installing and error events act on the dialog; all other callbacks do
     * nothing.
     */
    private class DownloadListener implements LoadResult{
        @Override
        public void onInit(AppInfo info) {
        }

        @Override
        public void onWaiting(AppInfo info) {

        }

        @Override
        public void onPrepared(AppInfo info) {

        }

        @Override
        public void onNotAllowed(AppInfo info) {

        }

        @Override
        public void onStart(AppInfo info) {

        }

        @Override
        public void onProgress(AppInfo info, long totalBytes, long currentBytes) {
            int progress;
            if (totalBytes <= 0) {
                progress = 0;
            } else {
                // Truncated percentage: 512 of 2048 bytes gives 0.25 * 100 = 25. A total of zero
                // or less shows 0.
                progress = (int) (((double) currentBytes) / totalBytes * 100.0);
            }
            updateDialogProgress(progress);
        }

        @Override
        public void onInstalling(AppInfo appInfo) {
            dismissDialog();
        }

        @Override
        public void onError(AppInfo info, DownloadException exception) {
            dismissDialog();
            showFailureDialog();
        }

        @Override
        public void onPaused(AppInfo info) {

        }

        @Override
        public void onPending(AppInfo info) {

        }

        @Override
        public void onPausing(AppInfo info) {

        }

        @Override
        public void onFinished(AppInfo info, boolean startInstall) {
        }

        @Override
        public void onChecking(AppInfo info) {

        }

        @Override
        public void onAlreadyInstalled(AppInfo info) {
        }

        @Override
        public void onSavePathSet(AppInfo info, String filePath) {
        }
    }

    private void updateDialogProgress(int progress) {
        if (updateDialog != null) {
            updateDialog.setProgress(progress);
        }
    }

    private void showFailureDialog() {
        final ButtonsDialog dialog = new ButtonsDialog(activity);
        dialog.setButtonMode(2);
        dialog.setTitleText("");
        dialog.setContentText("可能因网络问题导致下载失败，请检查网络后选择继续下载");
        dialog.setLeftButtonText("继续下载");
        dialog.setRightButtonText("取消");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new DialogCallback() {
            @Override
            public void onPositive() {
                super.onPositive();
                dialog.cancel();
                // A retry registers the listener again and builds a new update dialog.
                startDownload();
            }

            @Override
            public void onNegative() {
                super.onNegative();
                // When closing is hidden, declining the retry finishes the activity instead of
                // only closing this dialog.
                if(!closeHidden){
                    dialog.cancel();
                }else{
                    activity.finish();
                }
            }
        });
        dialog.show();
    }

    private void startDownload() {
        AppInfo appInfo = new AppInfo(apkUrl);
        appInfo.setPkg(activity.getPackageName());
        appInfo.setHasDownRecord(true);
        // The listener is added before the task is submitted and its state checked, so events from
        // those calls can reach it.
        AppLoaderFacade.addCallback(downloadListener);
        AppLoaderFacade.submitTask(appInfo);
        AppLoaderFacade.checkTaskState(apkUrl);
        // Each call replaces the field with a new dialog, so progress updates go to the latest
        // one.
        updateDialog = new UpdateDialog(activity);
        updateDialog.setData(title, content, closeHidden, new DialogCallback() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                // The updating view is shown before the transfer is started by URL.
                updateDialog.showUpdating();
                AppLoaderFacade.startDownload(apkUrl);
            }

            @Override
            public void onClose() {
                super.onClose();
                updateDialog.cancel();
            }
        });
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    public void showUpdateDialog(Activity activity, String apkUrl, String title, String content, boolean closeHidden) {
        // While an update dialog is on screen, a second request is dropped and cannot overwrite
        // the stored settings.
        if (updateDialog != null && updateDialog.isShowing()){
            return;
        }
        // The listener must exist before startDownload passes it to addCallback.
        ensureDownloadListener();
        this.activity = activity;
        this.apkUrl = apkUrl;
        this.title = title;
        this.content = content;
        this.closeHidden = closeHidden;
        startDownload();
    }
}
