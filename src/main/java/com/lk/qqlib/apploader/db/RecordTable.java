package com.lk.qqlib.apploader.db;

/**
 * A record per task key; nothing reads or writes it yet.
 */
public class RecordTable {
    public static final String NAME = "record";

    public static String getCreateSql() {
        // IF NOT EXISTS makes running this again on an existing database a no-op.
        return "CREATE TABLE IF NOT EXISTS " + NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, taskKey TEXT)";
    }
}
