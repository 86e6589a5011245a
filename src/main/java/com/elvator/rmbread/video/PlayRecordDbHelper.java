/*
 * SQLite store of playback positions keyed by uri, in table record with columns id, uri, duration
 * and cdate, where cdate defaults to the current timestamp. saveRecord deletes any row for the uri
 * before inserting, so each saved uri keeps one row with a fresh cdate. Because of that,
 * queryRecords, which orders by cdate descending, lists the most recently saved first. Uris ending
 * in .dmmp4 are never stored.
 */
package com.elvator.rmbread.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.MessageFormat;

public class PlayRecordDbHelper extends SQLiteOpenHelper {

	static final String DB_NAME = "playrecord";
	static final String TB_NAME = "record";

	protected PlayRecordDbHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public void saveRecord(String uri, long progress) {
		if( uri.endsWith( ".dmmp4" ) ) return ;
		
		SQLiteDatabase writableDatabase = getWritableDatabase();
		// Delete then insert, rather than update, so cdate is reset to the save time.
		writableDatabase.delete(TB_NAME, "uri=?", new String[]{uri});

		ContentValues contentValues = new ContentValues();
		contentValues.put("duration", progress);
		contentValues.put("uri", uri);

		writableDatabase.insert(TB_NAME, null, contentValues);
	}

	public void updateUri(String oldUri, String newUri) {
		SQLiteDatabase writableDatabase = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("uri", newUri);
		// Changes only the uri and keeps the row's cdate, so its place in queryRecords stays the
		// same.
		writableDatabase.update(TB_NAME, contentValues, "uri=?", new String[]{oldUri});
	}

	public int queryDuration(String uri) {
		int duration = -1;

		SQLiteDatabase readableDatabase = getReadableDatabase();
		Cursor cursor = readableDatabase.query(TB_NAME, null, "uri=?", new String[]{uri}, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				// Index 2 is duration, following the column order id, uri, duration, cdate; -1
				// means no record exists.
				duration = cursor.getInt(2);
			}
		} finally {
			cursor.close();
		}

		return duration;
	}

	public void deleteRecord(String uri) {
		SQLiteDatabase writableDatabase = getWritableDatabase();
		writableDatabase.delete(TB_NAME, "uri=?", new String[]{uri});
	}

	public void clearRecords() {
		getWritableDatabase().delete(TB_NAME, "1=1", null);
	}

	/**
	 * The caller owns this cursor and must close it.
	 */
	public Cursor queryRecords() {
		SQLiteDatabase readableDatabase = getReadableDatabase();
		Cursor cursor = readableDatabase.query(TB_NAME, null, null, null, null, null, "cdate desc");

		return cursor;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MessageFormat.format(
				"create table {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} VARCHAR(256), {3} INTEGER, {4} TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",
				TB_NAME, "id", "uri", "duration", "cdate"));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
