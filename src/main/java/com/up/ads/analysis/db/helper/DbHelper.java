/*
 * Creates the single events table when the database is first opened and again on every version
 * upgrade.
 */
package com.up.ads.analysis.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the analytics database and creates its event table: one row per tracked event, with its
 * JSON data and its send state (0 waiting, 1 handed to the uploader).
 */
public class DbHelper extends SQLiteOpenHelper {

    public static final String TABLE_EVENTS = "events";

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes this do nothing when onUpgrade calls it on a database that already
        // has the table, so upgrades keep existing rows and never change columns. AUTOINCREMENT
        // keeps _id values from being reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_EVENTS
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL,"
                + " state INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
