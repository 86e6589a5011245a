/*
 * Creates and opens the SQLite database that maps scanned barcodes to user-given titles, building
 * the table once in onCreate.
 */
package com.elvator.rmbread;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BarcodeNameDbHelper extends SQLiteOpenHelper {
	private static final int VERSION = 2;
	private static final String BARCODE_NAME_DB = "db_url";
	public static final String BARCODE_NAME_TABLE = "barcode_name_db";
	/**
	 * barcode has no unique constraint, so several rows may share one barcode; name_date holds the
	 * millisecond time of the last insert or update.
	 */
	private static final String CREATE_BARCODE_NAME_TABLE = 
			"create table if not exists " + BARCODE_NAME_TABLE + 
			" (id integer primary key autoincrement, " +
			"barcode text not null, " +
			"title text, "+ 
			"name_date long);";

	BarcodeNameDbHelper(Context context){
		super(context, BARCODE_NAME_DB, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_BARCODE_NAME_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
