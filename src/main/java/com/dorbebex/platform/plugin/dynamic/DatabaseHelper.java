/*
 * Opens the SQLite file honorxzns.db at schema version 1 and, when the file is first created,
 * builds its single table list, keyed by file name with a one-character v column and a hash
 * column.
 */
package com.dorbebex.platform.plugin.dynamic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "honor";
    private static final String DB_NAME = "honorxzns.db";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "list";
    /**
     * The if not exists clause keeps this statement harmless when the table is already present.
     */
    private static final String SQL_CREATE_TABLE = "create table if not exists list ( file varchar(128) primary key not null,  "
            + "  v char(1),   hash varchar(32)   )";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        Log.v(TAG, "DatabaseHelper Contructor.");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v(TAG, "DatabaseHelper On Create.");
        db.execSQL(SQL_CREATE_TABLE); 
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
