/*
 * Keeps the runtime switches for the payment flow (timeout, query interval, feature flags, return
 * URL, list of apps to launch) in one lazily created instance. getInstance fills it with
 * constructor defaults, then overlays any JSON cached in preferences. refreshAsync fetches a
 * letter on a worker thread, applies the object under st_sdk_config from its body, and writes all
 * current values back to that cache. applyConfig is the only place JSON keys map to fields, and
 * buildConfigJson writes the same keys back, so a saved config reloads to the same values. Getters
 * return fields as they are, except getTimeout, which replaces out-of-range values.
 */
package app.jaldenia;

import vendor.lib.sdk.context.BizContext;
import app.context.SdkEnvironment;
import app.common.util.SdkLogger;
import vendor.lib.sdk.util.PrefStore;
import app.letter.Letter;
import app.letter.request.LetterRequest;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DynamicConfig {

    private int timeout;

    private boolean h5PortDegrade;

    /**
     * 淘宝重定向url
     */
    private String tbReturnUrl;

    private int queryInterval;
    private List<LaunchApp> launchAppSwitch;
    private boolean schemePay2;
    private boolean interceptBatch;
    public boolean publicFlag;

    private boolean degLogMcgw;

    private boolean degStartSrvFirst;

    private boolean prevJumpDual;

    private String useScOnly;

    private boolean bindUseImp;

    private boolean retryBindOnce;

    private boolean skipTrans;

    private boolean upBeforePay;

    /**
     * These defaults equal the fallbacks in applyConfig, so a JSON object with none of the keys
     * leaves the instance as if freshly built.
     */
    public DynamicConfig() {
        timeout = 10000;
        queryInterval = 10;
        h5PortDegrade = false;
        tbReturnUrl = "https://h5.m.taobao.com/mlapp/olist.html";
        schemePay2 = true;
        interceptBatch = true;

        degLogMcgw = false;
        degStartSrvFirst = true;
        prevJumpDual = true;
        useScOnly = "";
        bindUseImp = false;
        retryBindOnce = false;
        skipTrans = false;
        upBeforePay = true;
        // null means no list is configured, and getLaunchAppSwitch passes that null on to callers.
        launchAppSwitch = null;
    }

    /**
     * Any exception, including a JSONException from building the object, is logged and swallowed,
     * so a failed save never reaches the refresh thread.
     */
    private void saveConfig(BizContext bcx) {
        try {
            JSONObject jObject = buildConfigJson();
            Context context = SdkEnvironment.getInstance().getContext();
            // Same key that loadLocalConfig reads, which makes this the cache used on the next
            // start.
            PrefStore.put(bcx, context, "alipay_cashier_dynamic_config", jObject.toString());
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    /**
     * A null or empty string leaves the fields as they are; malformed text throws in the
     * JSONObject constructor before applyConfig runs, so nothing is changed then either.
     */
    private void parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(json);
            applyConfig(jo);
        } catch (Throwable e) {
            SdkLogger.logException(e);
        }
    }

    /**
     * Every field is assigned, so a key absent from jo resets that field to its default instead of
     * keeping the earlier value; for example, an object holding only timeout 5000 also sets
     * schemePay2 back to true.
     */
    private void applyConfig(JSONObject jo) {
        timeout = jo.optInt("timeout", 10000);
        h5PortDegrade = jo.optBoolean("h5_port_degrade", false);
        tbReturnUrl = jo.optString("tbreturl", "https://h5.m.taobao.com/mlapp/olist.html").trim();
        queryInterval = jo.optInt("configQueryInterval", 10);
        // Gives null when the key is missing or not an array, which clears any list that was
        // loaded before.
        launchAppSwitch = LaunchApp.parseList(jo.optJSONArray("launchAppSwitch"));
        schemePay2 = jo.optBoolean("scheme_pay_2", true);
        interceptBatch = jo.optBoolean("intercept_batch", true);
        degLogMcgw = jo.optBoolean("deg_log_mcgw", false);
        degStartSrvFirst = jo.optBoolean("deg_start_srv_first", true);
        prevJumpDual = jo.optBoolean("prev_jump_dual", true);
        useScOnly = jo.optString("use_sc_only", "");
        bindUseImp = jo.optBoolean("bind_use_imp", false);
        retryBindOnce = jo.optBoolean("retry_bnd_once", false);
        skipTrans = jo.optBoolean("skip_trans", false);
        upBeforePay = jo.optBoolean("up_before_pay", true);
    }

    /**
     * Remote settings sit one level down, under st_sdk_config; when that object is missing, only a
     * warning is logged and the fields keep their current values.
     */
    private void parseStConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(json);
            JSONObject configJo = jo.optJSONObject("st_sdk_config");
            if (configJo != null) {
                applyConfig(configJo);
            } else {
                SdkLogger.logWarning("DynCon", "empty config");
            }
        } catch (Throwable e) {
            SdkLogger.logException(e);
        }
    }

    /**
     * On a first run nothing is stored, parseJson gets null and the constructor defaults stay.
     */
    private void loadLocalConfig() {
        Context context = SdkEnvironment.getInstance().getContext();
        BizContext bcx = BizContext.create();
        String config = PrefStore.get(bcx, context, "alipay_cashier_dynamic_config", null);
        parseJson(config);
    }

    private static DynamicConfig instance;

    /**
     * The first call builds the instance and loads the cache once; later calls return that same
     * object without reading storage again.
     */
    public static DynamicConfig getInstance() {
        if (instance == null) {
            instance = new DynamicConfig();
            instance.loadLocalConfig();
        }
        return instance;
    }

    /**
     * timeout goes through getTimeout, so a stored value of 30000 is written back as 10000; a null
     * launchAppSwitch gives a null value, which org.json's put treats as removing the key, so
     * reloading yields null again.
     */
    private JSONObject buildConfigJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("timeout", getTimeout());
        jo.put("h5_port_degrade", isH5PortDegrade());
        jo.put("tbreturl", getTbReturnUrl());
        jo.put("configQueryInterval", getQueryInterval());
        jo.put("launchAppSwitch", LaunchApp.toJsonArray(getLaunchAppSwitch()));
        jo.put("scheme_pay_2", isSchemePay2());
        jo.put("intercept_batch", isInterceptBatch());
        jo.put("deg_log_mcgw", isDegLogMcgw());
        jo.put("deg_start_srv_first", isDegStartSrvFirst());
        jo.put("prev_jump_dual", isPrevJumpDual());
        jo.put("use_sc_only", getUseScOnly());
        jo.put("bind_use_imp", isBindUseImp());
        jo.put("retry_bnd_once", isRetryBindOnce());
        jo.put("skip_trans", isSkipTrans());
        jo.put("up_before_pay", isUpBeforePay());
        return jo;
    }

    public boolean isH5PortDegrade() {
        return h5PortDegrade;
    }

    /**
     * Accepted range is 1000 to 20000 inclusive: 500 or 30000 returns 10000, 15000 returns 15000;
     * each call logs the value it returns.
     */
    public int getTimeout() {
        if (timeout < 1000 || timeout > 20000) {
            SdkLogger.logInfo("DynCon", "time(def) = " + 10000);
            return 10000;
        }
        SdkLogger.logInfo("DynCon", "time = " + timeout);
        return timeout;
    }

    // Fetches the remote config on a background thread, applies it and persists it locally.
    public void refreshAsync(final BizContext bizContext, final Context context) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null letter ends the thread before anything is applied or saved, so the
                    // cache keeps its previous contents.
                    Letter letter = new LetterRequest().fetch(bizContext, context);
                    if (letter == null) {
                        return;
                    }
                    // saveConfig runs even when parseStConfig found no config object, rewriting
                    // the cache with the values already held.
                    parseStConfig(letter.getBody());
                    saveConfig(BizContext.create());
                } catch (Throwable t) {
                    SdkLogger.logException(t);
                }
            }
        })).start();
    }

    public boolean isSchemePay2() {
        return schemePay2;
    }

    public boolean isInterceptBatch() {
        return interceptBatch;
    }

    public String getTbReturnUrl() {
        return tbReturnUrl;
    }

    public boolean isDegLogMcgw() {
        return degLogMcgw;
    }

    public int getQueryInterval() {
        return queryInterval;
    }

    public boolean isDegStartSrvFirst() {
        return degStartSrvFirst;
    }

    public boolean isPrevJumpDual() {
        return prevJumpDual;
    }

    public boolean isBindUseImp() {
        return bindUseImp;
    }

    public String getUseScOnly() {
        return useScOnly;
    }

    public boolean isRetryBindOnce() {
        return retryBindOnce;
    }

    public boolean isUpBeforePay() {
        return upBeforePay;
    }

    public boolean isSkipTrans() {
        return skipTrans;
    }

    public List<LaunchApp> getLaunchAppSwitch() {
        return launchAppSwitch;
    }

    /**
     * One entry of the launch list, stored in JSON as pn (package name), v (version) and pk
     * (package key); all fields are final.
     */
    public static final class LaunchApp {
        public final String packageName;
        public final int version;
        public final String packageKey;

        public LaunchApp(String packageName, int version, String packageKey) {
            this.packageName = packageName;
            this.version = version;
            this.packageKey = packageKey;
        }

        public static LaunchApp fromJson(final JSONObject jo) {
            if (jo == null) {
                return null;
            }
            // Missing pn or pk become empty strings and a missing v becomes 0.
            return new LaunchApp(jo.optString("pn"), jo.optInt("v", 0), jo.optString("pk"));
        }

        /**
         * A null array gives a null list, while an empty array gives an empty list; elements that
         * are not objects make optJSONObject return null, and those are skipped.
         */
        public static List<LaunchApp> parseList(JSONArray ja) {
            if (ja == null) {
                return null;
            }
            List<LaunchApp> apps = new ArrayList<LaunchApp>();
            int alen = ja.length();
            for (int i = 0; i < alen; i++) {
                LaunchApp e = fromJson(ja.optJSONObject(i));
                if (e != null) {
                    apps.add(e);
                }
            }
            return apps;
        }

        /**
         * Returns null for a null list, so buildConfigJson drops the key instead of writing an
         * empty array.
         */
        public static JSONArray toJsonArray(List<LaunchApp> apps) {
            if (apps == null) {
                return null;
            }
            JSONArray ja = new JSONArray();
            for (LaunchApp app : apps) {
                ja.put(toJson(app));
            }
            return ja;
        }

        public static JSONObject toJson(LaunchApp app) {
            if (app == null) {
                return null;
            }
            try {
                JSONObject jo = new JSONObject();
                jo.put("pn", app.packageName);
                jo.put("v", app.version);
                jo.put("pk", app.packageKey);
                return jo;
            } catch (JSONException e) {
                SdkLogger.logException(e);
                return null;
            }
        }

        @Override
        public String toString() {
            // String.valueOf turns a null from toJson into the text "null" instead of throwing.
            return String.valueOf(toJson(this));
        }
    }
}
