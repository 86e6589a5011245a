/*
 * Stand-in for the system's media provider (content://media, MediaStore), a host program that the
 * test host lacks: one SQLite table in memory per kind of media (images, video, audio, files),
 * addressed as MediaStore's external/<kind>/media and external/<kind>/media/<id>, with the
 * columns the app reads and writes. It does not scan the storage: rows are what is inserted.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public class MediaProviderStandIn extends ContentProvider {
    private static final String[] KINDS = { "images", "video", "audio", "file" };
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String kind : KINDS) {
                    db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                            + " _display_name TEXT, title TEXT, description TEXT, picasa_id TEXT, mime_type TEXT,"
                            + " duration INTEGER, _size INTEGER, width INTEGER, height INTEGER,"
                            + " date_added INTEGER DEFAULT (strftime('%s','now')),"
                            + " date_modified INTEGER DEFAULT (strftime('%s','now')))");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table of a uri such as external/video/media: its second segment. */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        for (String known : KINDS) {
            if (known.equals(kind)) {
                return known;
            }
        }
        throw new IllegalArgumentException("Unknown media uri " + uri);
    }

    /** The selection, narrowed to one row when the uri ends with its id. */
    private static String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        if (last.matches("\\d+")) {
            return DatabaseUtils.concatenateWhere(selection, "_id=" + last);
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always a list type named after the table, even for a uri ending with an id, where
        // MediaStore gives that row's mime type; for images its list type ends in image, not
        // images.
        return "vnd.android.cursor.dir/" + table(uri);
    }
}
