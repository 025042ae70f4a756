package com.syrivel.android.core.db.dataprovider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A SQLite database at a given path (its name is the file name there), opened on first use;
 * subclasses create its tables in onCreate.
 */
public abstract class DataProvider extends SQLiteOpenHelper {

    protected DataProvider(Context context, String databaseName, String path, int databaseVersion) {
        super(context, path, null, databaseVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    public Cursor rawQuery(String sql) {
        return rawQuery(sql, null);
    }

    public void execSQL(Context context, String sql, Object[] bindArgs) {
        getWritableDatabase().execSQL(sql, bindArgs);
    }
}
