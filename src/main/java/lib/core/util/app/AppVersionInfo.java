package lib.core.util.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lk.qqlib.base.ApplicationUtils;

/**
 * Name and version of an installed app; empty values when it isn't installed.
 */
public class AppVersionInfo {
    public String appName = "";
    public int versionCode;
    public String versionName = "";

    public static AppVersionInfo getVersionInfo(String pkg) {
        AppVersionInfo info = new AppVersionInfo();
        PackageManager pm = ApplicationUtils.getApplication().getPackageManager();
        try {
            // Flags 0 ask for no extra package data.
            PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
            info.versionCode = packageInfo.versionCode;
            info.versionName = packageInfo.versionName;
            info.appName = String.valueOf(packageInfo.applicationInfo.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }
}
