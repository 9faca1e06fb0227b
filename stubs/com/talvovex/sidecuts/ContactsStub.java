/*
 * Keeps phone rows in an in-memory SQLite table. delete and update always return 0 and leave rows
 * untouched, unlike the platform contacts provider, which changes rows.
 */
package com.talvovex.sidecuts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the phone's contacts provider, which Robolectric lacks: registered under
 * ContactsContract.AUTHORITY, it keeps one in-memory SQLite table of phone rows (contact_id,
 * display_name, data1 = number, data2 = type) that a test fills through insert(). It answers
 * Contacts.CONTENT_FILTER_URI (contact ids whose name starts with the last path segment) and
 * Phone.CONTENT_URI (the rows that the given selection picks).
 */
public class ContactsStub extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, data2 INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_FILTER_URI.toString())) {
			return db.rawQuery("SELECT DISTINCT contact_id AS _id, display_name FROM phones WHERE display_name LIKE ?",
					new String[] { uri.getLastPathSegment() + "%" });
		}
		return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("phones", null, values)));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
