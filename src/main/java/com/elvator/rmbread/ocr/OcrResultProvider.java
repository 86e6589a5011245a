package com.elvator.rmbread.ocr;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

// 提供与OCR所有结果相关的操作
public class OcrResultProvider extends ContentProvider {

    private class CrossProcessCursorWrapper extends CursorWrapper implements CrossProcessCursor {
        private CrossProcessCursor crossProcessCursor;

        public CrossProcessCursorWrapper(Cursor crossProcessCursor) {
            super(crossProcessCursor);
            this.crossProcessCursor = (CrossProcessCursor) crossProcessCursor;
        }

        @Override
        public void fillWindow(int i, CursorWindow cursorWindow) {
            this.crossProcessCursor.fillWindow(i, cursorWindow);
        }

        @Override
        public CursorWindow getWindow() {
            return this.crossProcessCursor.getWindow();
        }

        @Override
        public boolean onMove(int i, int i1) {
            return this.crossProcessCursor.onMove(i, i1);
        }
    }

    private static class AutosHelper extends SQLiteOpenHelper {
        private AutosHelper(Context context) {
            super(context, "db_autos", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(MessageFormat.format("create table {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT, {3} TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",
                    new Object[]{"autos", "id", "content", "cdate"}));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int i2) {
        }
    }

    private static class PhotoWordsHelper extends SQLiteOpenHelper {
        private PhotoWordsHelper(Context context) {
            super(context, "db_photo_words", null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(MessageFormat.format("create table {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT, {3} TIMESTAMP DEFAULT CURRENT_TIMESTAMP, {4} INTEGER DEFAULT 0)",
                    new Object[]{"photo_words", "id", "content", "cdate", TABLE_WORD_COLUMN_TYPE}));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int i2) {
            if (i == 1 || i == 2) {
                try {
                    db.execSQL("ALTER TABLE photo_words ADD " + TABLE_WORD_COLUMN_TYPE + " INTEGER DEFAULT 0");
                } catch (Exception e) {
                }
            }
        }
    }

    private static class ManualsHelper extends SQLiteOpenHelper {
        private ManualsHelper(Context context) {
            super(context, "db_manuals", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(MessageFormat.format("create table {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT, {3} TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",
                    new Object[]{"manuals", "id", "content", "cdate"}));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int i2) {
        }
    }

    private static class WhereClause {
        public StringBuilder selection;
        public List<String> selectionArgs;

        private WhereClause() {
            this.selection = new StringBuilder();
            this.selectionArgs = new ArrayList();
        }

        public <T> void addClause(String str, T... objArr) {
            if (str != null && str.length() != 0) {
                if (this.selection.length() != 0) {
                    this.selection.append(" AND ");
                }
                this.selection.append("(");
                this.selection.append(str);
                this.selection.append(")");
                if (objArr != null) {
                    for (Object obj : objArr) {
                        this.selectionArgs.add(obj.toString());
                    }
                }
            }
        }

        public String[] getSelectionArgs() {
            String[] strArr = new String[this.selectionArgs.size()];
            return (String[]) this.selectionArgs.toArray(strArr);
        }

        public String getSelection() {
            return this.selection.toString();
        }
    }

    private static final int AUTOS_DIR = 3;
    private static final int AUTOS_ITEM = 4;
    private static final int PHOTO_WORDS_DIR = 5;
    private static final int PHOTO_WORDS_ITEM = 6;
    private static final String TABLE_AUTO = "autos";
    private static final String TABLE_MANUALS = "manuals";
    private static final String TABLE_WORD_COLUMN_TYPE = "type";
    private static final String TABLE_WORD_PHOTOS = "photo_words";
    public static final Uri autosUri = Uri.parse("content://com.elvator.rmbread.ocr/autos");
    private static AutosHelper autosHelper = null;
    public static final Uri manualsUri = Uri.parse("content://com.elvator.rmbread.ocr/manuals");
    private static ManualsHelper manualsHelper = null;
    public static final Uri photoWordsUri = Uri.parse("content://com.elvator.rmbread.ocr/photo_words");
    private static PhotoWordsHelper photoWordsHelper = null;
    private static final String uriAuthorities = "com.elvator.rmbread.ocr";
    private static final UriMatcher uriMatcher = new UriMatcher(-1);

    static {
        uriMatcher.addURI(uriAuthorities, TABLE_MANUALS, 1);
        uriMatcher.addURI(uriAuthorities, "manuals/#", 2);
        uriMatcher.addURI(uriAuthorities, TABLE_AUTO, 3);
        uriMatcher.addURI(uriAuthorities, "autos/#", 4);
        uriMatcher.addURI(uriAuthorities, TABLE_WORD_PHOTOS, 5);
        uriMatcher.addURI(uriAuthorities, "photo_words/#", 6);
    }

    public static long insertAuto(long j, String str) {
        SQLiteDatabase sQLiteDatabase = autosHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", str);
        contentValues.put("cdate", Long.valueOf(j));
        long insert = sQLiteDatabase.insert(TABLE_AUTO, null, contentValues);
        return insert;
    }

    public static long insertManual(String str) {
        SQLiteDatabase sQLiteDatabase = manualsHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", str);
        contentValues.put("cdate", Long.valueOf(System.currentTimeMillis()));
        long insert = sQLiteDatabase.insert(TABLE_MANUALS, null, contentValues);
        return insert;
    }

    public static long insertPhotoWord(String str, int i) {
        SQLiteDatabase sQLiteDatabase = photoWordsHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", str);
        contentValues.put(TABLE_WORD_COLUMN_TYPE, Integer.valueOf(i));
        contentValues.put("cdate", Long.valueOf(System.currentTimeMillis()));
        long insert = sQLiteDatabase.insert(TABLE_WORD_PHOTOS, null, contentValues);
        return insert;
    }

    public static Cursor queryPhotoWordsByType(int i) {
        SQLiteDatabase sQLiteDatabase = photoWordsHelper.getReadableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(TABLE_WORD_COLUMN_TYPE);
        stringBuilder.append("=");
        stringBuilder.append(i);
        return sQLiteDatabase.query(TABLE_WORD_PHOTOS, null, stringBuilder.toString(), null, null, null, "id desc");
    }

    private WhereClause buildWhere(Uri uri, String str, String[] strArr, int i) {
        WhereClause whereClause = new WhereClause();
        whereClause.addClause(str, strArr);
        if (i == 2 || i == AUTOS_ITEM || i == PHOTO_WORDS_ITEM) {
            whereClause.addClause("id = ?", new String[]{getIdFromUri(uri)});
        }
        return whereClause;
    }

    private String getIdFromUri(Uri uri) {
        return (String) uri.getPathSegments().get(1);
    }

    public static void initHelpers(Context context) {
        if (manualsHelper == null) {
            manualsHelper = new ManualsHelper(context);
        }
        if (autosHelper == null) {
            autosHelper = new AutosHelper(context);
        }
        if (photoWordsHelper == null) {
            photoWordsHelper = new PhotoWordsHelper(context);
        }
    }

    public static boolean clearManuals() {
        return manualsHelper.getWritableDatabase().delete(TABLE_MANUALS, "1=1", null) == 1;
    }

    public static boolean deleteAutoByDate(long j) {
        SQLiteDatabase sQLiteDatabase = autosHelper.getWritableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("cdate=");
        stringBuilder.append(j);
        return sQLiteDatabase.delete(TABLE_AUTO, stringBuilder.toString(), null) == 1;
    }

    public static boolean isHistoryEmpty(boolean auto) {
        Cursor query;
        if (auto)
            query = queryAutoDateCounts();
        else
            query = queryManuals();
        int n = query.getCount();
        query.close();
        return n == 0;
    }

    public static boolean deleteAutosByIds(int... iArr) {
        SQLiteDatabase sQLiteDatabase = autosHelper.getWritableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("id in (");
        for (int i = 0; i < iArr.length; i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(iArr[i]);
        }
        stringBuilder.append(")");
        return sQLiteDatabase.delete(TABLE_AUTO, stringBuilder.toString(), null) == 1;
    }

    public static boolean deleteAutosByDates(long... jArr) {
        SQLiteDatabase sQLiteDatabase = autosHelper.getWritableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("cdate in (");
        for (int i = 0; i < jArr.length; i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(jArr[i]);
        }
        stringBuilder.append(")");
        return sQLiteDatabase.delete(TABLE_AUTO, stringBuilder.toString(), null) == 1;
    }

    public static Cursor queryAutosByDate(long j) {
        SQLiteDatabase sQLiteDatabase = autosHelper.getReadableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("cdate = ");
        stringBuilder.append(j);
        return sQLiteDatabase.query(TABLE_AUTO, null, stringBuilder.toString(), null, null, null, "id desc");
    }

    public static boolean clearPhotoWords() {
        return photoWordsHelper.getWritableDatabase().delete(TABLE_WORD_PHOTOS, "1=1", null) == 1;
    }

    public static boolean deleteManualsByIds(int... iArr) {
        SQLiteDatabase sQLiteDatabase = manualsHelper.getWritableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("id in (");
        for (int i = 0; i < iArr.length; i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(iArr[i]);
        }
        stringBuilder.append(")");
        return sQLiteDatabase.delete(TABLE_MANUALS, stringBuilder.toString(), null) == 1;
    }

    public static boolean deletePhotoWordsByDates(long... jArr) {
        SQLiteDatabase sQLiteDatabase = photoWordsHelper.getWritableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("cdate in (");
        for (int i = 0; i < jArr.length; i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(jArr[i]);
        }
        stringBuilder.append(")");
        return sQLiteDatabase.delete(TABLE_WORD_PHOTOS, stringBuilder.toString(), null) == 1;
    }

    public static Cursor queryAutoDateCounts() {
        SQLiteDatabase sQLiteDatabase = autosHelper.getReadableDatabase();
        return sQLiteDatabase.query(TABLE_AUTO, new String[]{"cdate", "COUNT(*)"}, null, null, "cdate", null, "cdate desc");
    }

    public static boolean deletePhotoWordsByIds(int... iArr) {
        SQLiteDatabase sQLiteDatabase = photoWordsHelper.getWritableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("id in (");
        for (int i = 0; i < iArr.length; i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(iArr[i]);
        }
        stringBuilder.append(")");
        return sQLiteDatabase.delete(TABLE_WORD_PHOTOS, stringBuilder.toString(), null) == 1;
    }

    public static Cursor queryManuals() {
        return manualsHelper.getReadableDatabase().query(TABLE_MANUALS, null, null, null, null, null, "id desc");
    }

    public static Cursor queryPhotoWordDateCounts() {
        SQLiteDatabase sQLiteDatabase = photoWordsHelper.getReadableDatabase();
        return sQLiteDatabase.query(TABLE_WORD_PHOTOS, new String[]{"cdate", "COUNT(*)"}, null, null, "cdate", null, "cdate desc");
    }

    @Override
    public int delete(Uri uri, String str, String[] strArr) {
        int i = uriMatcher.match(uri);
        int delete;
        WhereClause whereClause;
        SQLiteDatabase writableDatabase;
        switch (i) {
            case PHOTO_WORDS_DIR /*5*/:
            case PHOTO_WORDS_ITEM /*6*/:
                writableDatabase = photoWordsHelper.getWritableDatabase();
                whereClause = buildWhere(uri, str, strArr, i);
                delete = writableDatabase.delete(TABLE_WORD_PHOTOS, whereClause.getSelection(), whereClause.getSelectionArgs());
                break;
            case AUTOS_DIR /*3*/:
            case AUTOS_ITEM /*4*/:
                writableDatabase = autosHelper.getWritableDatabase();
                whereClause = buildWhere(uri, str, strArr, i);
                delete = writableDatabase.delete(TABLE_AUTO, whereClause.getSelection(), whereClause.getSelectionArgs());
                break;
            case 1:
            case 2:
                writableDatabase = manualsHelper.getWritableDatabase();
                whereClause = buildWhere(uri, str, strArr, i);
                delete = writableDatabase.delete(TABLE_MANUALS, whereClause.getSelection(), whereClause.getSelectionArgs());
                break;
            default:
                throw new UnsupportedOperationException("Cannot delete URI: " + uri);
        }
        return delete;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Uri uri2 = null;
        int i = uriMatcher.match(uri);
        long insert;
        if (i == 1) {
            insert = manualsHelper.getReadableDatabase().insert(TABLE_MANUALS, null, contentValues);
            if (insert != -1) {
                uri2 = manualsUri;
            } else {
                return null;
            }
        } else if (i == AUTOS_DIR) {
            insert = autosHelper.getReadableDatabase().insert(TABLE_AUTO, null, contentValues);
            if (insert != -1) {
                uri2 = autosUri;
            } else {
                return null;
            }
        } else if (i != PHOTO_WORDS_DIR) {
            return null;
        } else {
            insert = photoWordsHelper.getReadableDatabase().insert(TABLE_WORD_PHOTOS, null, contentValues);
            if (insert != -1) {
                uri2 = photoWordsUri;
            } else {
                return null;
            }
        }
        return Uri.withAppendedPath(uri2, String.valueOf(insert));
    }

    @Override
    public boolean onCreate() {
        initHelpers(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        Cursor query;
        WhereClause whereClause;
        int i = uriMatcher.match(uri);
        SQLiteDatabase readableDatabase;
        switch (i) {
            case 1:
            case 2:
                readableDatabase = manualsHelper.getReadableDatabase();
                whereClause = buildWhere(uri, str, strArr2, i);
                query = readableDatabase.query(TABLE_MANUALS, strArr, whereClause.getSelection(), whereClause.getSelectionArgs(), null, null, str2);
                break;
            case AUTOS_DIR /*3*/:
            case AUTOS_ITEM /*4*/:
                readableDatabase = autosHelper.getReadableDatabase();
                whereClause = buildWhere(uri, str, strArr2, i);
                query = readableDatabase.query(TABLE_AUTO, strArr, whereClause.getSelection(), whereClause.getSelectionArgs(), null, null, str2);
                break;
            case PHOTO_WORDS_DIR /*5*/:
            case PHOTO_WORDS_ITEM /*6*/:
                readableDatabase = photoWordsHelper.getReadableDatabase();
                whereClause = buildWhere(uri, str, strArr2, i);
                query = readableDatabase.query(TABLE_WORD_PHOTOS, strArr, whereClause.getSelection(), whereClause.getSelectionArgs(), null, null, str2);
                break;
            default:
                query = null;
                break;
        }
        if (query != null) {
            query = new CrossProcessCursorWrapper(query);
            query.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return query;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        return manualsHelper.getReadableDatabase().update(TABLE_MANUALS, contentValues, str, strArr);
    }
}
