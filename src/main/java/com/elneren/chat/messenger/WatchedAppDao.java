/*
 * Stores WatchedApp rows in a single SQLite table and maps them to and from objects. Every read
 * goes through query, which builds one WatchedApp per cursor row, and every write builds its
 * columns with values. Callers such as WatchRecordManager read all rows, change them in memory and
 * write each back with update.
 */
package com.elneren.chat.messenger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The watched apps, one row each, keyed by package name. Every call opens the database and closes
 * it again.
 */
public class WatchedAppDao extends SQLiteOpenHelper {

    public WatchedAppDao(Context context) {
        // SQLiteOpenHelper runs onCreate the first time this file is opened at schema version 1.
        super(context, "watched_app.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With package_name as PRIMARY KEY, a second insert of the same package makes
        // SQLiteDatabase.insert return -1 instead of throwing, and the first row stays.
        db.execSQL("CREATE TABLE watched_app (package_name TEXT PRIMARY KEY, time INTEGER, count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null when no row matches; the primary key means at most one row can.
     */
    public WatchedApp findByPackageName(String packageName) {
        List<WatchedApp> apps = query("package_name = ?", new String[]{packageName});
        return apps.isEmpty() ? null : apps.get(0);
    }

    public List<WatchedApp> findAll() {
        return query(null, null);
    }

    /**
     * A null selection returns every row; the cursor and database are closed before returning, so
     * the list holds detached objects.
     */
    private List<WatchedApp> query(String selection, String[] selectionArgs) {
        List<WatchedApp> apps = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("watched_app", null, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            WatchedApp app = new WatchedApp();
            app.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
            app.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            app.setCount(cursor.getInt(cursor.getColumnIndex("count")));
            apps.add(app);
        }
        cursor.close();
        close();
        return apps;
    }

    public void insert(WatchedApp app) {
        getWritableDatabase().insert("watched_app", null, values(app));
        close();
    }

    public void update(WatchedApp app) {
        // Matches on the package name only; a package with no row is not inserted, the update just
        // affects zero rows.
        getWritableDatabase().update("watched_app", values(app), "package_name = ?", new String[]{app.getPackageName()});
        close();
    }

    public void clearAll() {
        // A null where clause deletes every row but keeps the table.
        getWritableDatabase().delete("watched_app", null, null);
        close();
    }

    private ContentValues values(WatchedApp app) {
        ContentValues values = new ContentValues();
        values.put("package_name", app.getPackageName());
        values.put("time", app.getTime());
        values.put("count", app.getCount());
        return values;
    }
}
