/*
 * Holds the byte range and progress of one download thread within a task. It is copied to and from
 * a database row with eight columns: task key, URL, thread id, range flag, start, end, completed
 * bytes and cache file path. The Cursor constructor and toContentValues use the same column names,
 * so a saved record reads back with every field restored.
 */
package com.lk.qqlib.apploader.model;

import android.content.ContentValues;
import android.database.Cursor;

public class DownloadThreadInfo {

    private String taskKey;
    private String url;
    private int threadId;
    private int acceptRange;
    private long start;
    private long end;
    private long completeSize;
    private String cachePath;

    /**
     * Creates an empty record that is filled through the setters; until then every field is null
     * or zero.
     */
    public DownloadThreadInfo() {
    }

    public String getUrl() {
        return url;
    }

    public int getRangeType() {
        return acceptRange;
    }

    /**
     * Returns cachePath, the path of this thread's cache file.
     */
    public String getFilePath() {
        return cachePath;
    }

    /**
     * Returns completeSize, the bytes this thread has finished, as last set or loaded from the
     * row.
     */
    public long getDownloaded() {
        return completeSize;
    }

    /**
     * Writes all eight fields under the same column names that the Cursor constructor reads.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("taskKey", taskKey);
        values.put("url", url);
        values.put("acceptRange", acceptRange);
        values.put("cachePath", cachePath);
        values.put("completeSize", completeSize);
        values.put("start", start);
        values.put("end", end);
        values.put("threadId", threadId);
        return values;
    }

    public long getRangeStart() {
        return start;
    }

    public long getRangeEnd() {
        return end;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setRangeType(int acceptRange) {
        this.acceptRange = acceptRange;
    }

    public void setFilePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void setDownloaded(long completeSize) {
        this.completeSize = completeSize;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Builds a multi-line text of all eight fields for logging.
        String info = "threadInfo:{\n";
        info += ("taskKey:" + taskKey + ",\n");
        info += ("threadId:" + threadId + ",\n");
        info += ("acceptRange:" + acceptRange + ",\n");
        info += ("url:" + url + ",\n");
        info += ("start:" + start + ",\n");
        info += ("end:" + end + ",\n");
        info += ("completeSize:" + completeSize + ",\n");
        info += ("cachePath:" + cachePath + ",\n");
        return info;
    }

    /**
     * Expects the cursor to be positioned on a thread row that holds all eight columns.
     */
    public DownloadThreadInfo(Cursor cursor) {
        taskKey = cursor.getString(cursor.getColumnIndex("taskKey"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        threadId = cursor.getInt(cursor.getColumnIndex("threadId"));
        acceptRange = cursor.getInt(cursor.getColumnIndex("acceptRange"));
        start = cursor.getLong(cursor.getColumnIndex("start"));
        end = cursor.getLong(cursor.getColumnIndex("end"));
        completeSize = cursor.getLong(cursor.getColumnIndex("completeSize"));
        cachePath = cursor.getString(cursor.getColumnIndex("cachePath"));
    }

}
