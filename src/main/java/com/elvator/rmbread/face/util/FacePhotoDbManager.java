/*
 * Holds one process-wide SQLiteOpenHelper for the face_photo.db database. init builds the helper
 * once, at schema version 1, and close releases it, after which init can build a new one. The
 * helper creates photo_table when the database is first created and reruns the same statement on
 * upgrade.
 */
package com.elvator.rmbread.face.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FacePhotoDbManager {
	private SQLiteDatabase db;
	private FacePhotoDbHelper dbHelper;
	private static FacePhotoDbManager instance;
	
	private FacePhotoDbManager(){}

	public static FacePhotoDbManager getInstance() {
		if (instance == null) {
			instance = new FacePhotoDbManager();
		}
		return instance;
	}
	
	/**
	 * 关闭SQLiteOpenHelper。
	 */
	public void close() {
		try {
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		} catch (Exception e) {
		}
	}
	
	public void init(Context context) {
		if (dbHelper == null) {
			dbHelper = new FacePhotoDbHelper(context, 1);
		}
	}

	public static class FacePhotoDbHelper extends SQLiteOpenHelper {
		public FacePhotoDbHelper(Context context, int version) {
			this(context, "face_photo.db", null, version);
		}
		
		public FacePhotoDbHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		public static void createTable(SQLiteDatabase db) {
			// IF NOT EXISTS makes a rerun from onUpgrade leave an existing photo_table unchanged;
			// cdate defaults to local time at insertion.
			db.execSQL("CREATE TABLE IF NOT EXISTS photo_table ( ID INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, tag TEXT, cdate TIMESTAMP DEFAULT(datetime('now', 'localtime')), address TEXT, quality TEXT, resolving_power TEXT, url TEXT, size LONG )");
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}
}
