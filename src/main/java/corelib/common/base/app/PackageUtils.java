package corelib.common.base.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lk.qqlib.base.ApplicationUtils;

import java.io.File;

/**
 * Installed apps: is one there, open, uninstall; APK files: hand one to the installer, check one.
 */
public class PackageUtils {

    public static boolean isInstalled(String pkg) {
        try {
            ApplicationUtils.getApplication().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Opens an app's launch screen; false when it isn't installed.
     */
    public static boolean launchApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        // NEW_TASK lets a context that is not an activity start the screen.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    public static void uninstallApp(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Hands a downloaded APK to the system installer through the app's file provider.
     */
    public static void installApk(String apkPath) {
        Context context = ApplicationUtils.getApplication();
        // The authority must match the provider declared in the manifest, and the file must lie in
        // its paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".qiqiapp.fileprovider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content uri; NEW_TASK is needed because the
        // application context starts it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * True when the file can't be read as an APK.
     */
    public static boolean isCorrupted(String apkPath) {
        // A missing or unreadable file also gives null, so it counts as corrupted.
        return ApplicationUtils.getApplication().getPackageManager().getPackageArchiveInfo(apkPath, 0) == null;
    }
}
