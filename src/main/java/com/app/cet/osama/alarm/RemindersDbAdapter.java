/*
 * Wraps a SQLite database holding one reminders table behind create, update, delete and fetch
 * calls. open builds the helper and keeps one writable connection in mDb, which every other method
 * uses until close. A database version change drops the table and creates it again.
 */
package com.app.cet.osama.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reminders, in a database of their own: a title, a body and the date-time it fires at
 * ("yyyy-MM-dd HH:mm:ss"). Call open() before anything else.
 */
public class RemindersDbAdapter {

    private static final String TABLE = "reminders";
    /**
     * The column order matters: fetchReminder reads the cursor by indexes 0 to 3 in this order.
     */
    private static final String[] COLUMNS = {"_id", "title", "body", "reminder_date_time"};

    private final Context mCtx;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "reminders", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "title TEXT NOT NULL, body TEXT NOT NULL, reminder_date_time TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change discards every stored reminder and leaves an empty table.
            db.execSQL("DROP TABLE IF EXISTS reminders");
            onCreate(db);
        }
    }

    public RemindersDbAdapter(Context ctx) {
        mCtx = ctx;
    }

    public RemindersDbAdapter open() {
        mDb = new DatabaseHelper(mCtx).getWritableDatabase();
        return this;
    }

    public void close() {
        mDb.close();
    }

    public long createReminder(String title, String body, String dateTime) {
        // Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does.
        return mDb.insert(TABLE, null, values(title, body, dateTime));
    }

    public boolean updateReminder(long rowId, String title, String body, String dateTime) {
        // True only when a row with that id existed and was changed.
        return mDb.update(TABLE, values(title, body, dateTime), "_id=?", new String[]{String.valueOf(rowId)}) > 0;
    }

    public boolean deleteReminder(long rowId) {
        return mDb.delete(TABLE, "_id=?", new String[]{String.valueOf(rowId)}) > 0;
    }

    public Cursor fetchAllReminders() {
        // The caller owns the returned cursor and must close it.
        return mDb.query(TABLE, COLUMNS, null, null, null, null, null);
    }

    /**
     * The reminder with that id, or null when there is none.
     */
    public Alarm fetchReminder(long rowId) {
        Cursor cursor = mDb.query(TABLE, COLUMNS, "_id=?", new String[]{String.valueOf(rowId)}, null, null, null);
        Alarm alarm = null;
        // _id is the primary key, so at most one row can match.
        if (cursor.moveToFirst()) {
            alarm = new Alarm();
            alarm.id = cursor.getInt(0);
            alarm.title = cursor.getString(1);
            alarm.body = cursor.getString(2);
            alarm.time = cursor.getString(3);
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
        return alarm;
    }

    /**
     * Shared by create and update so both write the same three columns. _id is left to
     * AUTOINCREMENT.
     */
    private static ContentValues values(String title, String body, String dateTime) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("body", body);
        values.put("reminder_date_time", dateTime);
        return values;
    }
}
