package com.obremex.secretlock.calculator.applock;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * SQLite table of packages and their lock state: 1 is locked, 0 is unlocked.
 */
public class AppLockHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "applock.db";
    private static final String TABLE = "apps";

    public AppLockHelper(Context context) {
        // Version 1. Because onUpgrade does nothing, raising the version keeps the old table as it
        // is.
        super(context, DATABASE_NAME, null, 1);
    }

    // The list's loader thread and the screen may open a new database at once; both then create it.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // package is the primary key, so each package has exactly one row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (package TEXT PRIMARY KEY, locked INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the package with the given state only when it is not in the table yet.
     */
    public void registerPackage(String packageName, int locked) {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        values.put("locked", locked);
        // CONFLICT_IGNORE keeps an existing row, so registering again never resets a state that
        // was set.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Stores the state of the package, adding it if needed.
     */
    public void setLocked(String packageName, int locked) {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        values.put("locked", locked);
        // CONFLICT_REPLACE overwrites the row, so the last call wins.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * "Lock new apps": with instaLock on, locks the package of an ACTION_PACKAGE_ADDED that is a new
     * install; an update leaves it as set in the app list. Returns whether it was locked.
     */
    public static boolean lockNewPackage(Context context, Intent intent) {
        // instaLock defaults to false, so nothing is locked automatically until the user turns it
        // on.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("instaLock", false)
                || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return false;
        }
        // The data URI is "package:<name>", and its scheme-specific part is the package name.
        new AppLockHelper(context).setLocked(intent.getData().getSchemeSpecificPart(), 1);
        return true;
    }

    public ArrayList<String> getLockedPackages() {
        ArrayList<String> packages = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"package"}, "locked = ?",
                new String[]{"1"}, null, null, null);
        while (cursor.moveToNext()) {
            packages.add(cursor.getString(0));
        }
        cursor.close();
        return packages;
    }
}
