/*
 * Reads and writes barcode titles in the table created by BarcodeNameDbHelper, stamping each write
 * with the current time in milliseconds.
 */
package com.elvator.rmbread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BarcodeStore {
	private SQLiteDatabase database;
	private Context context;
    private BarcodeNameDbHelper helper;

	
	public BarcodeStore(Context context){
		this.context = context;
		helper = new BarcodeNameDbHelper(this.context);
	}
	
	/**
	 * Returns the new row id, or -1 if SQLite fails to insert; an existing row for the same
	 * barcode is kept, not replaced.
	 */
	public long insertBarcodeName(String barcode, String name){
		database = helper.getWritableDatabase();
		
	    ContentValues values = new ContentValues();
	    values.put("barcode", barcode);
	    values.put("title", name);
	    values.put("name_date", System.currentTimeMillis());
	    return database.insert(BarcodeNameDbHelper.BARCODE_NAME_TABLE, null, values);
	}
	
	public String queryTitle(String barcode){
		Cursor cursor = null;
		String title = null;
		database = helper.getReadableDatabase();
		
		String sql = "select * from "+ BarcodeNameDbHelper.BARCODE_NAME_TABLE +" where barcode = ?";
		String[] sqlArgs = {barcode};
		cursor = database.rawQuery(sql, sqlArgs);
		// With duplicate rows the title comes from whichever row the cursor yields first; no match
		// leaves title null.
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			title = cursor.getString(cursor.getColumnIndex("title"));
		}
		
		if(cursor != null){
			cursor.close();
		}
		
		return title;
	}
	
	/**
	 * Changes every row with this barcode and returns how many were changed, 0 when the barcode
	 * was never inserted.
	 */
	public int updateTitle(String barcode, String name){
		database = helper.getWritableDatabase();
	    ContentValues values = new ContentValues();  
	    values.put("name_date", System.currentTimeMillis());
	    values.put("title", name);
	    return database.update(BarcodeNameDbHelper.BARCODE_NAME_TABLE, values, "barcode = ?", new String[]{barcode});
	}
}
