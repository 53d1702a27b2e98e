package com.lk.qqlib.apploader.db;

/**
 * One row per download task; the columns are the ones DownloadTaskInfo reads and writes.
 */
public class TaskTable {
    public static final String NAME = "task";

    public static String getCreateSql() {
        // taskKey is UNIQUE, so a second row for the same task is rejected. DownloadDao finds and
        // changes rows by taskKey.
        return "CREATE TABLE IF NOT EXISTS " + NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " taskKey TEXT UNIQUE, url TEXT, acceptRange INTEGER, cacheDir TEXT, fileName TEXT,"
                + " fileSize INTEGER, saveDir TEXT, status INTEGER, appinfo TEXT)";
    }
}
