/*
 * Static helpers for the download code: blocking until mobile-data use is answered, deriving an
 * .apk file name from a URL, deleting a downloaded file that PackageUtils flags as corrupted, and
 * small tests on MD5 lists, range units and status codes. Only waitForMobileDataConsent touches
 * shared state, reading the manager's flags and waiting on its lock.
 */
package com.lk.qqlib.apploader.download;

import corelib.common.base.app.PackageUtils;
import app.common.util.NetworkType;

import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class DownloadUtils {
    public DownloadUtils() {
    }

    /**
     * Returns at once if mobile data is allowed; otherwise blocks on the wait lock until notified,
     * re-checking the pending flag under the lock so an answer that has just come is not waited on.
     */
    protected static void waitForMobileDataConsent(DownloadManager downloadManager) {
        if (!downloadManager.getMobileDataAllowed().get()) {
            // The warning is shown only when the current network type's ordinal comes after WIFI's
            // in the enum.
            if (NetworkType.getCurrent().ordinal() > NetworkType.WIFI.ordinal()) {
                downloadManager.showWifiWarning();
            }

            if (downloadManager.getPromptPending().get()) {
                synchronized(downloadManager.getWaitLock()) {
                    if (downloadManager.getPromptPending().get()) {
                        try {
                            // wait releases the lock until another thread notifies it; an
                            // interrupt is printed and the method returns without checking the
                            // flag again.
                            downloadManager.getWaitLock().wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    protected static String buildFileName(String pkgName, String url) {
        String fileName =null;

        try {
            // Takes the text after the last '/', drops a trailing .apk in any letter case and
            // appends .apk: "…/Game.APK" gives "Game.apk", while "…/a.apk?v=2" has suffix
            // ".apk?v=2", so it becomes "a.apk?v=2.apk" and then "a.apk_v=2.apk" once the '?' is
            // replaced.
            fileName = url.substring(url.lastIndexOf("/") + 1);
            int index = fileName.lastIndexOf('.');
            String sufix;
            // index > 0 leaves a name that starts with its only dot unchanged, so ".apk" becomes
            // ".apk.apk".
            if (index > 0) {
                sufix = fileName.substring(index);
                if (sufix.toLowerCase(Locale.getDefault()).equals(".apk")) {
                    fileName = fileName.substring(0, index);
                }
            }

            fileName = fileName + ".apk";
            String[] notSupportedStr = new String[]{"\\", "/", ":", "\"", "<", ">", "?", "|", "*"};

            for(int i = 0; i < notSupportedStr.length; ++i) {
                if (fileName.contains(notSupportedStr[i])) {
                    fileName = fileName.replace(notSupportedStr[i], "_");
                }
            }
        } catch (Exception e) {
            // A null url fails in lastIndexOf and falls back to the package name.
            e.printStackTrace();
            fileName = pkgName + ".apk";
        }

        if (TextUtils.isEmpty(fileName)) {
            fileName = pkgName + ".apk";
        }

        return fileName;
    }

    /**
     * Returns true only for an existing regular file that PackageUtils.isCorrupted does not flag;
     * a flagged file is deleted and false is returned, as for a missing path or a directory.
     */
    protected static boolean deleteIfInvalid(String filePath) {
        boolean alive = false;
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            if (PackageUtils.isCorrupted(file.getAbsolutePath())) {
                file.delete();
            } else {
                alive = true;
            }
        }

        return alive;
    }

    protected static boolean needsMd5Check(List<String> fileMd5, String installedMd5) {
        // True when expected MD5 values exist but installedMd5 is null or empty.
        return fileMd5 != null && fileMd5.size() > 0 && TextUtils.isEmpty(installedMd5);
    }

    protected static int parseRangeUnit(String value) {
        // Exact, case-sensitive match, so null or any other unit gives 0; 1 is the rangeType value
        // DownloadThread checks before sending a range.
        return TextUtils.equals(value, "bytes") ? 1 : 0;
    }

    protected static boolean isDownloading(int code) {
        return code == 21 || code == 23;
    }
}
