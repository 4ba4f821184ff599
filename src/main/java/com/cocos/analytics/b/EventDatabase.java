package com.cocos.analytics.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.c.AnalyticsLog;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/**
 * The event database: one table of stored records, each the UTF-8 bytes of an event's JSON.
 */
final class EventDatabase {
    private static final String TABLE = "userEvent";
    private static SQLiteDatabase db = null;

    private EventDatabase() {
    }

    /** Opens the database in the agent's context. */
    static synchronized void open() {
        try {
            db = CAAgent.sharedInstance().getContext().openOrCreateDatabase("cocos_analytics.db", Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB NOT NULL)");
        } catch (SQLiteException ex) {
            AnalyticsLog.exception(ex);
            db = null;
        }
    }

    static synchronized boolean isOpen() {
        return db != null && db.isOpen();
    }

    /** The number of stored records. */
    static synchronized int count() {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE);
    }

    static synchronized void insert(String table, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        db.insert(table, null, values);
    }

    /** The stored records by id, oldest first. */
    static synchronized LinkedHashMap<Long, String> records() {
        LinkedHashMap<Long, String> records = new LinkedHashMap<>();
        try (Cursor cursor = db.query(TABLE, new String[]{"_id", "data"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                records.put(cursor.getLong(0), new String(cursor.getBlob(1), StandardCharsets.UTF_8));
            }
        }
        return records;
    }

    /** Removes the records up to and including lastId. */
    static synchronized void deleteUpTo(long lastId) {
        db.delete(TABLE, "_id <= ?", new String[]{String.valueOf(lastId)});
    }
}
