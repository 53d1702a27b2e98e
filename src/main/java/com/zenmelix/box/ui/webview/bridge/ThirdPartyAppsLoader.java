/*
 * On a new thread per call, collects installed apps into a map from package name to Base64 label
 * and fingerprints it with an MD5 of the map's toString. The fingerprint is compared with the one
 * stored under "app_md5s" in preferences. A changed list is sent as scrambled JSON and the new
 * hash is saved; an unchanged list answers "". The activity is used only to post the answer to the
 * UI thread and to skip delivery once it is finishing.
 */
package com.zenmelix.box.ui.webview.bridge;

import app.http.client.StringScrambler;
import net.calnovan.LogHelper;
import corelib.common.base.util.AppPreferences;
import app.common.lib.util.FileNameUtil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.lk.qqlib.base.ApplicationUtils;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists non-system installed apps as package name to Base64 label. The result goes to the callback
 * only when the list changed or ignoreRecord is set.
 */
public class ThirdPartyAppsLoader {
    private BaseActivity activity;
    private ResultCallback<String> callback;

    public ThirdPartyAppsLoader(BaseActivity activity, ResultCallback<String> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private HashMap<String,String> collectApps(Context context){
        HashMap<String,String> map = new HashMap<String,String>();

        PackageManager pm = context.getPackageManager();

        List<PackageInfo> list = pm.getInstalledPackages(0);
        for (int i = 0; i < list.size(); i++) {
            PackageInfo pInfo = list.get(i);
            //过滤掉系统app
            if ((pm.getLaunchIntentForPackage(pInfo.applicationInfo.packageName) != null)
                    || ((ApplicationInfo.FLAG_SYSTEM & pInfo.applicationInfo.flags) == 0)) {

                if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)
                        != ApplicationInfo.FLAG_SYSTEM) {

                    // Labels are trimmed, and an empty label maps to "" instead of the app being
                    // skipped.
                    String appName = pInfo.applicationInfo
                            .loadLabel(pm).toString().trim();

                    String encodeAppName = "";
                    if(!TextUtils.isEmpty(appName)){
                        try {
                            byte[] encode = Base64.encode(appName.getBytes(), Base64.NO_WRAP);
                            encodeAppName = new String(encode,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    // Keyed by package name, so each package appears at most once.
                    map.put(pInfo.applicationInfo.packageName,encodeAppName);
                }
            }
        }
        return map;
    }

    public void load(boolean ignoreRecord){

        new Thread(){
            @Override
            public void run() {
                super.run();
                HashMap<String, String> map = collectApps(ApplicationUtils.getApplication());

                // The hash covers both package names and encoded labels, so a changed label also
                // counts as a change.
                String md5 = FileNameUtil.md5(map.toString());
                String md5Str = AppPreferences.getInstance().getString("app_md5s", "");
                // For example, on the first run the stored value is "", so the list is sent. A
                // later call with the same apps gets matching hashes and answers "", unless
                // ignoreRecord is true.
                if(ignoreRecord || TextUtils.isEmpty(md5Str) || !md5.equals(md5Str)){
                    // When the activity is null or finishing, nothing is delivered. The new hash
                    // is still saved below, so the next call with the same apps answers "".
                    if(activity != null && !activity.isFinishing()){
                        JSONObject object = new JSONObject(map);
                        String encoded = StringScrambler.encode(object.toString());

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogHelper.logDebug("thirds apps:"+encoded);
                                callback.onResult(encoded);
                            }
                        });

                    }
                    AppPreferences.getInstance().putString("app_md5s",md5);
                }else{
                    // Unchanged list: the callback's final answer is an empty string, still
                    // delivered on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult("");
                        }
                    });
                }
            }
        }.start();
    }
}
