/*
 * Keeps the app's local SQLite state in two tables: named settings, read one value at a time
 * through a shared query helper, and the logged-in customer, which is replaced as a whole. The
 * session, language, currency and guest getters only read, so rows in settings must be written
 * elsewhere, as the tests do with raw SQL.
 */
package com.teldezo.electronics.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database: stored settings (session, lang, cur, guest) by name, and the logged-in
 * customer.
 */
public class DBController extends SQLiteOpenHelper {

    public DBController(Context context) {
        // The file name and schema version 1 are what SQLiteOpenHelper compares on open; onCreate
        // runs only when the file does not exist yet.
        super(context, "teldezo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With name as primary key each setting has at most one row, so the getters see one value
        // or none.
        db.execSQL("CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT)");
        // The user table has no key, so user_data empties it before inserting to keep a single
        // customer row.
        db.execSQL("CREATE TABLE user (id TEXT, name TEXT, email TEXT, mobile TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getSession() {
        return setting("session");
    }

    public String get_lang_code() {
        return setting("lang");
    }

    public String getCurCode() {
        return setting("cur");
    }

    public String get_guestvalue() {
        return setting("guest");
    }

    /** The stored value, or null when none is stored. */
    private String setting(String name) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT value FROM settings WHERE name = ?", new String[]{name})) {
            // Gives null when no row matches, and also when the stored value is SQL NULL.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Stores the logged-in customer in place of any earlier one. */
    public void user_data(String id, String name, String email, String mobile) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("email", email);
        values.put("mobile", mobile);
        // endTransaction commits only if setTransactionSuccessful was reached; an exception from
        // delete or insert rolls the delete back and the earlier customer stays.
        db.beginTransaction();
        try {
            db.delete("user", null, null);
            db.insert("user", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
