/*
 * Keeps image talks in one SQLite table through a single helper that is created lazily.
 * insertRecord adds a talk stamped with the current time. updateRecord rewrites its type, question
 * list and summary. loadRecords parses the stored JSON back into records. queryPage, isTypeEmpty
 * and the delete methods work by id or by type.
 */
package com.elvator.rmbread.ocr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.ocr.entity.TalkRecognizerRecord;
import com.elvator.rmbread.ocr.share.ShareUtil;

import java.util.List;

/**
 * 图片对话记录：每条记录保存类型、问答列表（JSON）、时间、图片（Base64）和回答摘要。
 */
public class OcrTalkDb extends SQLiteOpenHelper {
    private static final String TABLE = "talks";
    /** 每页条数；queryPage 多取一条，用来判断是否有下一页 */
    private static final int PAGE_SIZE = 20;

    private static OcrTalkDb instance;

    private OcrTalkDb(Context context) {
        super(context, "db_ocr_talks", null, 1);
    }

    /**
     * Synchronized so that two first calls at the same time still create only one helper. The
     * helper is built on the application object, so no activity is held.
     */
    public static synchronized OcrTalkDb getInstance() {
        if (instance == null) {
            instance = new OcrTalkDb(DMRMBApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, records TEXT, time INTEGER, image TEXT, result TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int insertRecord(int type, String resultText, String recordsJson, Bitmap image) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("records", recordsJson);
        values.put("time", System.currentTimeMillis());
        // The bitmap is stored as Base64 JPEG text; a null image leaves the column null.
        values.put("image", image == null ? null : ShareUtil.bitmapToBase64(image, Bitmap.CompressFormat.JPEG));
        values.put("result", resultText);
        // Returns the new row id cast to int, or -1 when the insert fails.
        return (int) getWritableDatabase().insert(TABLE, null, values);
    }

    public void updateRecord(int id, int type, String recordsJson, String resultText) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("records", recordsJson);
        values.put("result", resultText);
        // The time and image columns keep their values. An id with no row changes nothing.
        getWritableDatabase().update(TABLE, values, "id=?", new String[]{String.valueOf(id)});
    }

    public List<TalkRecognizerRecord> loadRecords(int id) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"records"}, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        // Only the first matching row is read. No row gives null, not an empty list.
        String json = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        return json == null ? null : JSON.parseArray(json, TalkRecognizerRecord.class);
    }

    /**
     * Columns: id, type, records, time, image, result; one row more than a page when a next page
     * exists.
     */
    public Cursor queryPage(int type, boolean newestFirst, int page) {
        return getReadableDatabase().query(TABLE, new String[]{"id", "type", "records", "time", "image", "result"},
                "type=?", new String[]{String.valueOf(type)}, null, null,
                newestFirst ? "time desc, id desc" : "time, id", ((page - 1) * PAGE_SIZE) + "," + (PAGE_SIZE + 1));
    }

    public boolean isTypeEmpty(int type) {
        // A limit of 1 is enough to tell whether any row of the type exists.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id"}, "type=?", new String[]{String.valueOf(type)}, null, null, null, "1");
        boolean empty = cursor.getCount() == 0;
        cursor.close();
        return empty;
    }

    public void deleteById(int id) {
        getWritableDatabase().delete(TABLE, "id=?", new String[]{String.valueOf(id)});
    }

    public void deleteByIds(int[] ids) {
        // Each id is deleted in its own statement, so if one fails, the earlier deletions stay
        // done.
        for (int id : ids) {
            deleteById(id);
        }
    }

    public void deleteByType(int type) {
        getWritableDatabase().delete(TABLE, "type=?", new String[]{String.valueOf(type)});
    }
}
