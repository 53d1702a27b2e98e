/*
 * Holds the state of one download task and moves it between a database row and memory. The Cursor
 * constructor reads the task columns and rebuilds the AppInfo from the JSON in the appinfo column.
 * toContentValues writes the same columns back, with the AppInfo serialized by its toJson.
 * downloadedSize, threadCount and retryCount are kept only in memory: they are neither read from
 * nor written to the row, so a task loaded from the database holds zero for all three until they
 * are set.
 */
package com.lk.qqlib.apploader.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTaskInfo {
    // 任务的key
    private String taskKey;
    // 下载链接
    private String url;
    // 文件的大小
    private long fileSize;
    // 是否支持断点续传
    private int acceptRange;
    // 保存文件的目录
    private String saveDir;
    // 保存文件名
    private String fileName;
    // 缓存文件的目录
    private String cacheDir;
    // 任务状态
    private int status;
    //应用程序信息
    private AppInfo appInfo;
    // 已经完成的大小
    private long downloadedSize;
    // 线程数量
    private int threadCount;
    // 网络失败后重新提交的次数, not stored in the row
    private int retryCount;

    /**
     * Expects the cursor to be positioned on a row that holds every task column. getColumnIndex
     * gives -1 for a column that is not in the result.
     */
    public DownloadTaskInfo(Cursor cursor) {
        this.taskKey = cursor.getString(cursor.getColumnIndex("taskKey"));
        this.url = cursor.getString(cursor.getColumnIndex("url"));
        this.fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
        this.acceptRange = cursor.getInt(cursor.getColumnIndex("acceptRange"));
        this.saveDir = cursor.getString(cursor.getColumnIndex("saveDir"));
        this.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
        this.cacheDir = cursor.getString(cursor.getColumnIndex("cacheDir"));
        this.status = cursor.getInt(cursor.getColumnIndex("status"));
        // The column name is the lowercase appinfo, which matches the key that toContentValues
        // writes.
        String appInfo = cursor.getString(cursor.getColumnIndex("appinfo"));
        // A null or empty column, or JSON that fails to parse, leaves appInfo null.
        if (!TextUtils.isEmpty(appInfo)) {
            try {
                JSONObject obj = new JSONObject(appInfo);
                String appId = obj.optString("appId", "");
                String appUrl = obj.optString("appUrl", "");
                String channelId = obj.optString("channelId", "");
                String appName = obj.optString("appName", "");
                String appPackage = obj.optString("appPackage", "");
                // verifyKey is optional. An absent or empty array leaves the list null rather than
                // empty, which matches toJson, since it omits the key for an empty list.
                JSONArray verifyKeyJsonArray = obj.optJSONArray("verifyKey");
                List<String> verifyKeyList = null;
                if (verifyKeyJsonArray != null && verifyKeyJsonArray.length() > 0) {
                    verifyKeyList = new ArrayList<>();
                    int len = verifyKeyJsonArray.length();
                    for (int i = 0; i < len; i++) {
                        String temp = verifyKeyJsonArray.getString(i);
                        verifyKeyList.add(temp);
                    }
                }
                // Only the five string fields and the verify keys are restored. forceDown,
                // installIntercept and hasDownRecord keep their defaults, so isAutoInstall reports
                // true for a reloaded task.
                AppInfo info = new AppInfo(appUrl);
                info.setId(appId).setName(appName).setChannelId(channelId)
                        .setPkg(appPackage).setFileMd5(verifyKeyList);
                this.appInfo = info;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns taskKey, the value stored in the taskKey column.
     */
    public String getTaskName() {
        return taskKey;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Returns cacheDir, the cache directory stored in the cacheDir column.
     */
    public String getTempDir() {
        return cacheDir;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    /**
     * Writes nine columns. appInfo must be set before this call, because its toJson output fills
     * the appinfo column.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("taskKey", taskKey);
        values.put("url", url);
        values.put("acceptRange", acceptRange);
        values.put("cacheDir", cacheDir);
        values.put("fileName", fileName);
        values.put("fileSize", fileSize);
        values.put("saveDir", saveDir);
        values.put("status", status);
        values.put("appinfo", appInfo.toJson());
        return values;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public int getStatus() {
        return status;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setRangeType(int acceptRange) {
        this.acceptRange = acceptRange;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setTempDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public String toString() {
        // Builds a multi-line text for logging. Like toContentValues, it calls appInfo.toJson, so
        // appInfo must be set first.
        String info = "taskinfo:{\n";
        info += ("taskKey:" + taskKey + ",\n");
        info += ("url:" + url + ",\n");
        info += ("fileSize:" + fileSize + ",\n");
        info += ("acceptRange:" + acceptRange + ",\n");
        info += ("saveDir:" + saveDir + ",\n");
        info += ("fileName:" + fileName + ",\n");
        info += ("cacheDir:" + cacheDir + ",\n");
        info += ("status:" + status + ",\n");
        info += ("appInfo:" + appInfo.toJson() + ",\n");
        info += "}";
        return info;
    }

    /**
     * Creates a new task from only its key and URL. Every other field, appInfo included, stays
     * null or zero until a setter fills it.
     */
    public DownloadTaskInfo(String taskKey, String url) {
        this.taskKey = taskKey;
        this.url = url;
    }
}
