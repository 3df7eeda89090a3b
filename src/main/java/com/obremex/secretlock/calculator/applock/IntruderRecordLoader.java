/*
 * Keeps intruder records in a one-table SQLite database, one row per photo with its path, time and
 * app name stored as text. saveRecord inserts a row, loadRecords reads all rows back ordered by
 * the autoincrement id, so in insertion order, and deleteRecord removes rows by path. Each call
 * gets the database through getReadableDatabase or getWritableDatabase, which creates the table
 * through onCreate on first use.
 */
package com.obremex.secretlock.calculator.applock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obremex.secretlock.calculatorvault.adapter.IntruderRecord;

import java.util.ArrayList;

/**
 * SQLite table of the intruder selfies taken by the lock screens: photo path, time and app name.
 */
public class IntruderRecordLoader extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "intruder.db";
    private static final String TABLE = "records";

    public IntruderRecordLoader(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, time TEXT, appName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveRecord(String path, String time, String appName) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("time", time);
        values.put("appName", appName);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * All records, oldest first.
     */
    public ArrayList<IntruderRecord> loadRecords() {
        ArrayList<IntruderRecord> records = new ArrayList<IntruderRecord>();
        // Columns are asked for in this order so that indexes 0, 1 and 2 in the loop are path,
        // time and appName; sorting by id gives the order the rows were saved in.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"path", "time", "appName"},
                null, null, null, null, "id");
        while (cursor.moveToNext()) {
            records.add(new IntruderRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return records;
    }

    public void deleteRecord(String path) {
        // Removes every row with this path, so saving the same path twice and deleting it once
        // leaves none; a path that is not in the table deletes nothing.
        getWritableDatabase().delete(TABLE, "path = ?", new String[]{path});
    }
}
