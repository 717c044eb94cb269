/*
 * Stand-in for the device's contacts provider, which Robolectric lacks (test code in stubs/, not
 * part of the app). It keeps data rows in an in-memory SQLite table with the columns that the
 * app's queries read, and answers those queries with their projection, selection and arguments.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProviderStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id TEXT,"
                + " display_name TEXT, mimetype TEXT, account_type TEXT, data1 TEXT, data3 TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // All URIs insert into one data table; the real provider routes rows by URI.
        return ContentUris.withAppendedId(uri, db.insert("data", null, values));
    }

    /** The phone numbers' URI sees only the rows of the phone mimetype. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (Phone.CONTENT_URI.equals(uri)) {
            String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            args[0] = Phone.CONTENT_ITEM_TYPE;
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selection = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
            selectionArgs = args;
        }
        return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and returns 0; the real provider updates matching rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and returns 0, unlike the real provider.
        return 0;
    }
}
