/*
 * Opens the download database and, when the file is first created, builds three tables from the
 * create statements that TaskTable, ThreadTable and RecordTable return.
 */
package com.lk.qqlib.apploader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database does not yet exist, so all three
        // tables are made together here.
        db.execSQL(TaskTable.getCreateSql());
        db.execSQL(ThreadTable.getCreateSql());
        db.execSQL(RecordTable.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //升级时不做处理
    }

}
