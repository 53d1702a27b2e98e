package corelib.common.base.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.lk.qqlib.base.ApplicationUtils;

import java.util.Locale;

/**
 * The app's small helpers on urls, manifest config, display units, colours, sizes, times, the
 * clipboard, outside apps, and the result handed back to a calling game app.
 */
public class UrlResolver {

    /**
     * Reads an application meta-data value of the manifest; "" when it is missing.
     */
    public static String getConfig(String key) {
        try {
            Context context = ApplicationUtils.getApplication();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Values other than text come back as text, e.g. an integer 123 as "123".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5 and gives
        // 28. The density is the device's, not the app's.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(int px) {
        // 100 px at density 3.0 is 33.3, and with the 0.5 added it gives 33.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the system has no such dimension.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Parses "#rrggbb" or "#aarrggbb"; an empty or bad colour gives the default one.
     */
    public static int parseColor(String color, String defaultColor) {
        try {
            // An empty colour goes straight to the default; a default that can't be parsed still
            // throws.
            if (!TextUtils.isEmpty(color)) {
                return Color.parseColor(color);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return Color.parseColor(defaultColor);
    }

    /**
     * Bytes as B, KB, MB or GB with two decimals above bytes, e.g. 1536 gives "1.50KB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Stops at GB, so 5 TB shows as "5120.00GB"; sizes below 1024, negative ones too, show as
        // bytes.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the dot as the decimal sign whatever the device language.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(int millis) {
        // Negative times show as "00:00". Seconds are cut, not rounded: 59999 ms gives "00:59",
        // 3725000 ms gives "1:02:05".
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Makes a scheme-relative url ("//host/path") absolute, over https when asked; other urls stay.
     */
    public static String resolve(boolean https, String url) {
        if (url != null && url.startsWith("//")) {
            return (https ? "https:" : "http:") + url;
        }
        return url;
    }

    /**
     * Returns 1 when the text is on the clipboard, 0 otherwise.
     */
    public static int copyText(Activity activity, String text) {
        try {
            // Any failure, including a missing clipboard service, gives 0.
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The clipboard's first text, "" when there is none.
     */
    public static String getClipboardText(Activity activity) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        // Only the first item counts, and only when it has text; a clip with a uri alone gives "".
        if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
            return clip.getItemAt(0).getText().toString();
        }
        return "";
    }

    /**
     * Opens a url outside the app; 1 when an app took it, 0 when none can, -1 for an empty url.
     */
    public static int openUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        return start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens WeChat's scanner; 0 when WeChat can't be opened.
     */
    public static int openWechatScan(Activity activity) {
        Intent intent = new Intent();
        // With an explicit component no other app can take the intent; if WeChat is missing, start
        // gives 0.
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        intent.setAction(Intent.ACTION_VIEW);
        return start(activity, intent);
    }

    /**
     * Opens an app's page in the given market app, or in any app that takes the url.
     */
    public static int openMarketAppDetail(Activity activity, String marketPkg, String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!TextUtils.isEmpty(marketPkg)) {
            // With a market package only that app may take the url; without one, any app that
            // handles it can.
            intent.setPackage(marketPkg);
        }
        return start(activity, intent);
    }

    private static int start(Activity activity, Intent intent) {
        try {
            // NEW_TASK is added to every intent here; no app to take it, or a refusal, gives 0
            // instead of throwing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return 1;
        } catch (ActivityNotFoundException | SecurityException e) {
            return 0;
        }
    }

    /**
     * Hands a login result back to the game app that asked for it: its launch activity gets the
     * extras status, data, msg and fromType.
     */
    public static void sendResult(int status, String data, String msg, String gamePkg, String fromType) {
        Context context = ApplicationUtils.getApplication();
        // Nothing is sent when the package is empty or has no launch activity.
        if (TextUtils.isEmpty(gamePkg)) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(gamePkg);
        if (intent == null) {
            return;
        }
        intent.putExtra("status", status);
        intent.putExtra("data", data);
        intent.putExtra("msg", msg);
        intent.putExtra("fromType", fromType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The page's login data for the game app, as a successful result.
     */
    public static void sendGameData(String data, String gamePkg, String fromType) {
        // Status 1 marks success; the message is empty.
        sendResult(1, data, "", gamePkg, fromType);
    }
}
