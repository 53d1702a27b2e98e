package com.lk.qqlib.apploader.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qqlib.apploader.db.DownloadDbHelper;
import com.lk.qqlib.apploader.db.TaskTable;
import com.lk.qqlib.apploader.db.ThreadTable;
import com.lk.qqlib.apploader.model.DownloadTaskInfo;
import com.lk.qqlib.apploader.model.DownloadThreadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Task and thread records in SQLite, keyed by the task name.
 */
class DownloadDao {
    private final DownloadDbHelper helper;

    DownloadDao(DownloadDbHelper helper) {
        this.helper = helper;
    }

    /**
     * null when the task has no row.
     */
    DownloadTaskInfo getTaskInfo(String taskName) {
        // taskKey is unique in the task table, so at most one row matches.
        Cursor cursor = helper.getReadableDatabase().query(TaskTable.NAME, null, "taskKey=?", new String[]{taskName}, null, null, null);
        try {
            // The cursor closes after the constructor returns, so DownloadTaskInfo must read its
            // columns there.
            return cursor.moveToFirst() ? new DownloadTaskInfo(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    List<DownloadTaskInfo> getTaskInfos() {
        List<DownloadTaskInfo> list = new ArrayList<>();
        // Ordered by the AUTOINCREMENT _id, which is insertion order.
        Cursor cursor = helper.getReadableDatabase().query(TaskTable.NAME, null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                list.add(new DownloadTaskInfo(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    void insertTask(DownloadTaskInfo info) {
        // SQLiteDatabase.insert reports a taskKey clash as -1 rather than an exception. Use
        // updateTask for a task that already has a row.
        helper.getWritableDatabase().insert(TaskTable.NAME, null, info.toContentValues());
    }

    void updateTask(DownloadTaskInfo info) {
        // With no matching row nothing changes, and no row is created.
        helper.getWritableDatabase().update(TaskTable.NAME, info.toContentValues(), "taskKey=?", new String[]{info.getTaskName()});
    }

    void deleteTaskInfo(String taskName) {
        helper.getWritableDatabase().delete(TaskTable.NAME, "taskKey=?", new String[]{taskName});
    }

    List<DownloadThreadInfo> getThreadInfos(String taskName) {
        List<DownloadThreadInfo> list = new ArrayList<>();
        // Rows come back ordered by threadId.
        Cursor cursor = helper.getReadableDatabase().query(ThreadTable.NAME, null, "taskKey=?", new String[]{taskName}, null, null, "threadId");
        try {
            while (cursor.moveToNext()) {
                list.add(new DownloadThreadInfo(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The task's thread rows become the given list, in one transaction.
     */
    void replaceThreadInfos(String taskName, List<DownloadThreadInfo> infos) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and all inserts commit together. Any failure leaves the old rows in place.
        db.beginTransaction();
        try {
            db.delete(ThreadTable.NAME, "taskKey=?", new String[]{taskName});
            for (DownloadThreadInfo info : infos) {
                db.insert(ThreadTable.NAME, null, info.toContentValues());
            }
            // Without this mark, endTransaction in finally rolls everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    void deleteThreadInfo(String taskName) {
        // Removes every thread row of the task. The task row stays.
        helper.getWritableDatabase().delete(ThreadTable.NAME, "taskKey=?", new String[]{taskName});
    }
}
