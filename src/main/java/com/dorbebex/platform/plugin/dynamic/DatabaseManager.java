/*
 * Keeps one cached instance whose static writable and readable handles work on the list table,
 * which maps file names to hashes. getIntence opens the database through DatabaseHelper on its
 * first call and hands back that same instance afterwards, ignoring any later context. close shuts
 * both handles, and the cached instance is not reset afterwards.
 */
package com.dorbebex.platform.plugin.dynamic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseManager {
    private static final String TABLE_NAME = "list";
    private static final String SQL_DROP_TABLE = "drop table if exists list";
    private static final String SQL_INSERT = "insert into list values (NULL, ?, ?, ?)";
    private static final String SQL_QUERY = "select * from list";
    private static SQLiteDatabase databaseWriter, databaseReader;
    private static DatabaseManager db = null;
    private Context context = null;

    private DatabaseManager(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseWriter = databaseHelper.getWritableDatabase();
        databaseReader = databaseHelper.getReadableDatabase();
        this.context = context;
    }

    public static DatabaseManager getIntence(Context context) {
        if (db == null) {
            db = new DatabaseManager(context);
        }

        return db;
    }

    public void close() {
        databaseWriter.close();
        databaseReader.close();
    }

    /**
     * The drop runs in a transaction; endTransaction in finally commits only if
     * setTransactionSuccessful was reached and otherwise rolls back.
     */
    public void dropTable() {
        databaseWriter.beginTransaction();
        try {

            databaseWriter.execSQL(SQL_DROP_TABLE);
            databaseWriter.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            databaseWriter.endTransaction();
        }
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so true means a row was added; a repeated file
     * key breaks the primary key and gives false.
     */
    public boolean insert(ContentValues values) {
        return databaseWriter.insert(TABLE_NAME, null, values) != -1;
    }

    public boolean insert2(ContentValues values) {
        return databaseWriter.insert(TABLE_NAME, null, values) != -1;
    }

    /**
     * Returns true even when no row matched, because the count from delete is discarded; false
     * only if delete throws.
     */
    public boolean delete(String fileName) {

        try {
            databaseWriter.delete(TABLE_NAME, "file = ?", new String[] { fileName});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Empties the table but keeps it; returns true whenever execSQL does not throw.
     */
    public boolean deleteAll() {
        Log.d("xzns", "del db");
        databaseWriter.execSQL("DELETE FROM list");

        return true;
    }

    public String selectHash(String fileName) {
        String hash = null;
        // LIMIT 1 is appended to the where clause so at most one row is read; String.valueOf turns
        // a null name into the text "null", and no match leaves hash null.
        Cursor cursor = databaseReader.query(DatabaseHelper.TABLE_NAME, null, "file=? LIMIT 1",
                new String[] { String.valueOf(fileName) }, null,  null, null);

        if (cursor.moveToNext()) {
            hash = cursor.getString(cursor.getColumnIndex("hash"));
        }

        cursor.close();
        return hash;
    }

    /**
     * Builds a JSON object from file name to hash, e.g. rows (a.png, h1) and (b.png, h2) give
     * {"a.png":"h1","b.png":"h2"}; an empty table gives {}.
     */
    public JSONObject SelectAll() {
        String hash = null;
        String key = null;

        JSONObject resultJson = new JSONObject();

        Cursor cursor = databaseReader.query(DatabaseHelper.TABLE_NAME, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            key = cursor.getString(cursor.getColumnIndex("file"));
            hash = cursor.getString(cursor.getColumnIndex("hash"));
            try {
                // A null hash leaves that file out, since put with a null value removes the key.
                resultJson.put(key, hash);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        return resultJson;
    }

}
