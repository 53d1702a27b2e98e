package com.lk.qqlib.apploader.db;

/**
 * One row per range thread of a task; the columns are the ones DownloadThreadInfo reads and writes.
 */
public class ThreadTable {
    public static final String NAME = "thread";

    public static String getCreateSql() {
        // taskKey isn't unique here. A task has one row per threadId, replaced together by
        // DownloadDao.
        return "CREATE TABLE IF NOT EXISTS " + NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " taskKey TEXT, url TEXT, threadId INTEGER, acceptRange INTEGER, start INTEGER,"
                + " end INTEGER, completeSize INTEGER, cachePath TEXT)";
    }
}
