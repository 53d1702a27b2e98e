package com.lk.qqlib.apploader.download;

import android.content.pm.PackageManager;

import com.lk.qqlib.apploader.event.TaskEventListener;
import com.lk.qqlib.apploader.model.AppInfo;
import com.lk.qqlib.apploader.model.DownloadTaskInfo;
import com.lk.qqlib.base.ApplicationUtils;

import java.io.File;
import java.util.List;

import app.common.lib.util.FileNameUtil;

/**
 * Verifying (status 9): hashes the installed package's file, hands the md5 to the task, and moves
 * the task to installed (8) when the md5 is allowed or to not allowed (10) when it isn't.
 */
class VerifyTask implements Runnable {
    private final DownloadTaskInfo taskInfo;
    private final TaskNotifier notifier;
    private final TaskEventListener listener;

    VerifyTask(DownloadTaskInfo taskInfo, TaskNotifier notifier, TaskEventListener listener) {
        this.taskInfo = taskInfo;
        this.notifier = notifier;
        this.listener = listener;
    }

    @Override
    public void run() {
        AppInfo appInfo = taskInfo.getAppInfo();
        String md5 = "";
        try {
            String apk = ApplicationUtils.getApplication().getPackageManager().getApplicationInfo(appInfo.getPkg(), 0).sourceDir;
            md5 = FileNameUtil.md5(new File(apk));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        listener.setInstalledMd5(appInfo.getUrl(), md5);
        List<String> names = appInfo.getFileMd5();
        if (names == null || names.contains(md5)) {
            taskInfo.setStatus(8);
            notifier.onWaiting(appInfo);
        } else {
            taskInfo.setStatus(10);
            notifier.onNotAllowed(appInfo);
        }
    }
}
