/*
 * Describes one app to download: its id, URL, channel, package name, verify keys and install
 * flags. Most setters return the instance so that calls can be chained. toJson writes some of
 * these fields into a JSON string, and DownloadTaskInfo parses that string back when it reads a
 * task row.
 */
package com.lk.qqlib.apploader.model;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {

    private String appId;//应用id
    private String appUrl;//应用下载地址
    private String channelId;//渠道id
    private String appPackage;//应用包名
    private List<String> verifyKeyList;//校验key列表
    private boolean forceDown;//是否强制下载
    private boolean installIntercept;//是否拦截安装
    private String appName;//应用名称
    private String extraPackage;//附加包名
    private boolean hasDownRecord;//是否有下载记录

    public boolean hasDownRecord() {
        return hasDownRecord;
    }

    public String getId() {
        return appId;
    }

    public String getName() {
        return appName;
    }

    public String getPkg() {
        return appPackage;
    }

    public String getUrl() {
        return appUrl;
    }

    /**
     * Only the URL is set here; the other fields start as null or false until a setter fills them.
     */
    public AppInfo(String url) {
        this.appUrl = url;
    }

    /**
     * Null or empty strings are written as empty strings, so these five keys are always present.
     * verifyKey is added only when the list has at least one entry. forceDown, installIntercept,
     * extraPackage and hasDownRecord are not written, so a copy rebuilt from this JSON keeps their
     * defaults.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appId", !TextUtils.isEmpty(appId) ? appId : "");
            obj.put("appUrl", !TextUtils.isEmpty(appUrl) ? appUrl : "");
            obj.put("appName", !TextUtils.isEmpty(appName) ? appName : "");
            obj.put("channelId", !TextUtils.isEmpty(channelId) ? channelId : "");
            obj.put("appPackage", !TextUtils.isEmpty(appPackage) ? appPackage : "");
            if (verifyKeyList != null && verifyKeyList.size() > 0) {
                obj.put("verifyKey", new JSONArray(verifyKeyList));
            }
        } catch (JSONException ex) {
            // A JSONException is only printed, and the method still returns a string holding
            // whatever keys were put before the failure.
            ex.printStackTrace();
        }
        return obj.toString();
    }

    public String getExtraPackage() {
        return extraPackage;
    }

    /**
     * Returns the verify-key list itself, which is null when none was set.
     */
    public List<String> getFileMd5() {
        return verifyKeyList;
    }

    public boolean isForceDown() {
        return forceDown;
    }

    public boolean isInstallIntercept() {
        return installIntercept;
    }

    public AppInfo setId(String appId) {
        this.appId = appId;
        return this;
    }

    public AppInfo setName(String appName) {
        this.appName = appName;
        return this;
    }

    public AppInfo setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public AppInfo setPkg(String appPackage) {
        this.appPackage = appPackage;
        return this;
    }

    /**
     * Unlike most setters here it returns void, so it cannot sit inside a chain of calls.
     */
    public void setForceDown(boolean forceDown) {
        this.forceDown = forceDown;
    }

    public AppInfo setInstallIntercept(boolean installIntercept) {
        this.installIntercept = installIntercept;
        return this;
    }

    /**
     * Auto install is the opposite of intercepting the install.
     */
    public AppInfo setAutoInstall(boolean autoInstall) {
        this.installIntercept = !autoInstall;
        return this;
    }

    /**
     * There is no separate field for auto install; the value is derived from installIntercept, so
     * setInstallIntercept(true) makes this return false.
     */
    public boolean isAutoInstall() {
        return !installIntercept;
    }

    public AppInfo setHasDownRecord(boolean hasDownRecord) {
        this.hasDownRecord = hasDownRecord;
        return this;
    }

    public AppInfo setFileMd5(List<String> verifyKeyList) {
        this.verifyKeyList = verifyKeyList;
        return this;
    }

    @Override
    public String toString() {
        // Lists every field except appName, and null values print as the text null.
        return "AppInfo{" +
                "appId='" + appId + '\'' +
                ", appUrl='" + appUrl + '\'' +
                ", channelId='" + channelId + '\'' +
                ", appPackage='" + appPackage + '\'' +
                ", verifyKeyList=" + verifyKeyList +
                ", forceDown=" + forceDown +
                ", installIntercept=" + installIntercept +
                ", extraPackage='" + extraPackage + '\'' +
                ", hasDownRecord=" + hasDownRecord +
                '}';
    }
}
