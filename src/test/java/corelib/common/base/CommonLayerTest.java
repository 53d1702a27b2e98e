package corelib.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;

import com.lk.qqlib.permission.PermissionCallback;
import com.lk.qqlib.permission.PermissionUtils;
import com.zenmelix.box.util.file.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import corelib.common.base.app.UrlResolver;
import corelib.common.base.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonLayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void prefsKeepTheAppStoreAndNamedStoresApart() {
        AppPreferences.getInstance().putInt("agreeUserAgreement", 1);
        AppPreferences.getInstance().putString("token", "t");
        AppPreferences.getStore("qq_web_data").putString("token", "page");
        // Clearing the named store must leave the app store alone: its agreement flag and "token"
        // survive, while the named store's own "token" is gone.
        AppPreferences.getStore("qq_web_data").clear();

        assertEquals(1, AppPreferences.getInstance().getInt("agreeUserAgreement", 0));
        assertEquals("t", AppPreferences.getInstance().getString("token", ""));
        assertEquals("", AppPreferences.getStore("qq_web_data").getString("token", ""));
        // "autoDeleteApk" is never written, so this holds only if getBoolean returns the default
        // it is given.
        assertTrue(AppPreferences.getInstance().getBoolean("autoDeleteApk", true));
    }

    @Test
    public void configComesFromTheManifestMetaData() {
        assertEquals("gamebox-umeng-appkey", UrlResolver.getConfig("UMENG_APPKEY"));
        assertEquals("100001", UrlResolver.getConfig("UMENG_CHANNEL"));
        // A key missing from the manifest meta-data gives "", not null.
        assertEquals("", UrlResolver.getConfig("NO_SUCH_KEY"));
    }

    @Test
    public void coloursSizesAndTimes() {
        assertEquals(Color.RED, UrlResolver.parseColor("#ff0000", "#ffffff"));
        // A string that does not parse falls back to the second argument, as null does below.
        assertEquals(Color.WHITE, UrlResolver.parseColor("red-ish", "#ffffff"));
        assertEquals(Color.BLACK, UrlResolver.parseColor(null, "#000000"));
        assertEquals("512B", UrlResolver.formatSize(512));
        // 1536 / 1024 = 1.5, shown with two decimals; 512 is under 1024 and stays whole bytes.
        assertEquals("1.50KB", UrlResolver.formatSize(1536));
        // 314572800 / 1048576 = 300, so "300.00MB".
        assertEquals("300.00MB", UrlResolver.formatSize(314572800L));
        // 65_400 ms is 65 s once the 400 ms are dropped, so minutes and seconds are "01:05".
        assertEquals("01:05", UrlResolver.formatTime(65_400));
        // 3_661_000 ms is 1 h 1 min 1 s; with hours present, the hours are not zero-padded.
        assertEquals("1:01:01", UrlResolver.formatTime(3_661_000));
    }

    @Test
    public void schemeRelativeUrlsResolve() {
        assertEquals("https://cdn/x.png", UrlResolver.resolve(true, "//cdn/x.png"));
        assertEquals("http://cdn/x.png", UrlResolver.resolve(false, "//cdn/x.png"));
        // A URL that already has a scheme keeps it, whatever the first argument says.
        assertEquals("https://a/b", UrlResolver.resolve(false, "https://a/b"));
    }

    @Test
    public void fileSizesCopiesAndDeletes() throws Exception {
        File dir = tmp.newFolder("cache");
        File a = new File(dir, "a.apk");
        Files.write(a.toPath(), new byte[100]);
        assertTrue(FileUtils.writeStringToPath(dir + "/sub/b.cfg", "hello", false));
        // true appends, so the file ends up holding "hello!".
        assertTrue(FileUtils.writeStringToPath(dir + "/sub/b.cfg", "!", true));
        assertTrue(FileUtils.copy(a, new File(dir, "copy/a.apk")));

        assertEquals("hello!", FileUtils.readStringFromPath(dir + "/sub/b.cfg"));
        // 206 = 100 (a.apk) + 6 ("hello!") + 100 (copy/a.apk), so the size counts files in
        // subfolders too.
        assertEquals(206, FileUtils.getSizeOfPath(dir.getPath()));
        assertEquals("apk", FileUtils.getExtension(a.getName()));
        // The only dot is in the folder name, so the file itself has no extension.
        assertEquals("", FileUtils.getExtension("dir.v2/file"));

        FileUtils.deleteFile(dir);
        assertFalse(dir.exists());
        // null gives 0, and reading a deleted file gives "" rather than throwing.
        assertEquals(0, FileUtils.getSizeOfFile(null));
        assertEquals("", FileUtils.readStringFromPath(dir + "/sub/b.cfg"));
    }

    @Test
    public void permissionsAnswerGrantedAtOnceOrWithTheDeniedOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted() {
                answers.add("granted");
            }

            @Override
            public void onDenied(List<String> denied, boolean always) {
                answers.add(denied + " " + always);
            }
        };
        PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, callback);
        // Runs the work pending on the main thread before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        PermissionUtils.RequestFragment fragment = (PermissionUtils.RequestFragment) activity.getFragmentManager().findFragmentByTag("qqlib_permission_request");
        // -1 is PackageManager.PERMISSION_DENIED, so the callback gets the denied list.
        fragment.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is now granted, so this second request answers onGranted at once, with no looper
        // idling before the check.
        PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, callback);

        assertEquals(List.of("[android.permission.CAMERA] true", "granted"), answers);
    }
}
