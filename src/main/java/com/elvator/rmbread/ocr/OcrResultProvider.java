/*
 * Stores OCR results in three separate SQLite databases, each holding one table of id, content and
 * cdate columns, where photo_words also has an integer type column. There are two ways in: the
 * static insert, query and delete methods run SQL directly on the shared helpers, and the
 * ContentProvider overrides route content URIs through the UriMatcher to the matching table. Both
 * paths need initHelpers to have filled the static helper fields, which onCreate does when the
 * provider starts. Query methods hand back cursors that the caller must close.
 */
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

    /**
     * Forwards the CrossProcessCursor window methods to the wrapped cursor, since CursorWrapper by
     * itself does not implement that interface. query wraps every non-null result in it before
     * setting the notification URI.
     */
    private class CrossProcessCursorWrapper extends CursorWrapper implements CrossProcessCursor {
        private CrossProcessCursor crossProcessCursor;

        public CrossProcessCursorWrapper(Cursor crossProcessCursor) {
            super(crossProcessCursor);
            // The cast requires the wrapped cursor to implement CrossProcessCursor, otherwise
            // construction fails with ClassCastException. Cursors from SQLiteDatabase.query meet
            // this through AbstractCursor.
            this.crossProcessCursor = (CrossProcessCursor) crossProcessCursor;
        }

        @Override
        public void fillWindow(int position, CursorWindow cursorWindow) {
            this.crossProcessCursor.fillWindow(position, cursorWindow);
        }

        @Override
        public CursorWindow getWindow() {
            return this.crossProcessCursor.getWindow();
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return this.crossProcessCursor.onMove(oldPosition, newPosition);
        }
    }

    /**
     * Opens db_autos at schema version 1. In this database, cdate is the value the static helpers
     * below use to group rows into batches.
     */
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
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static class PhotoWordsHelper extends SQLiteOpenHelper {
        private PhotoWordsHelper(Context context) {
            // Version 3 means databases created at version 1 or 2 are passed to onUpgrade, which
            // adds the type column.
            super(context, "db_photo_words", null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(MessageFormat.format("create table {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT, {3} TIMESTAMP DEFAULT CURRENT_TIMESTAMP, {4} INTEGER DEFAULT 0)",
                    new Object[]{"photo_words", "id", "content", "cdate", TABLE_WORD_COLUMN_TYPE}));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both older versions lack the type column that onCreate declares, so existing rows
            // get 0 through the column default. Opening at version 3 with a version 3 database
            // leaves the schema unchanged.
            if (oldVersion == 1 || oldVersion == 2) {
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
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Collects selection fragments and their positional arguments side by side, so the ?
     * placeholders in the final string line up with the argument array in the order the clauses
     * were added.
     */
    private static class WhereClause {
        public StringBuilder selection;
        public List<String> selectionArgs;

        private WhereClause() {
            this.selection = new StringBuilder();
            this.selectionArgs = new ArrayList();
        }

        /**
         * Empty or null clauses are ignored along with their args. Example: adding "content like
         * ?" with "%a%" and then "id = ?" with "7" yields "(content like ?) AND (id = ?)" with
         * args ["%a%", "7"]. The parentheses keep an OR inside a caller's clause from binding
         * across the AND.
         */
        public <T> void addClause(String clause, T... args) {
            if (clause != null && clause.length() != 0) {
                if (this.selection.length() != 0) {
                    this.selection.append(" AND ");
                }
                this.selection.append("(");
                this.selection.append(clause);
                this.selection.append(")");
                if (args != null) {
                    for (Object obj : args) {
                        // Every argument is kept as its string form, which is what the SQLite
                        // selection argument arrays take.
                        this.selectionArgs.add(obj.toString());
                    }
                }
            }
        }

        public String[] getSelectionArgs() {
            return this.selectionArgs.toArray(new String[this.selectionArgs.size()]);
        }

        public String getSelection() {
            return this.selection.toString();
        }
    }

    /**
     * Match codes returned by uriMatcher. Codes 1 and 2 are the manuals directory and single-row
     * codes, and the switches below use them as bare literals.
     */
    private static final int AUTOS_DIR = 3;
    private static final int AUTOS_ITEM = 4;
    private static final int PHOTO_WORDS_DIR = 5;
    private static final int PHOTO_WORDS_ITEM = 6;
    private static final String TABLE_AUTO = "autos";
    private static final String TABLE_MANUALS = "manuals";
    private static final String TABLE_WORD_COLUMN_TYPE = "type";
    private static final String TABLE_WORD_PHOTOS = "photo_words";
    public static final Uri autosUri = Uri.parse("content://com.elvator.rmbread.ocr/autos");
    /**
     * The helpers are static and shared by the provider instance and the static methods. They stay
     * null until initHelpers runs.
     */
    private static AutosHelper autosHelper = null;
    public static final Uri manualsUri = Uri.parse("content://com.elvator.rmbread.ocr/manuals");
    private static ManualsHelper manualsHelper = null;
    public static final Uri photoWordsUri = Uri.parse("content://com.elvator.rmbread.ocr/photo_words");
    private static PhotoWordsHelper photoWordsHelper = null;
    private static final String uriAuthorities = "com.elvator.rmbread.ocr";
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(uriAuthorities, TABLE_MANUALS, 1);
        uriMatcher.addURI(uriAuthorities, "manuals/#", 2);
        uriMatcher.addURI(uriAuthorities, TABLE_AUTO, AUTOS_DIR);
        uriMatcher.addURI(uriAuthorities, "autos/#", AUTOS_ITEM);
        uriMatcher.addURI(uriAuthorities, TABLE_WORD_PHOTOS, PHOTO_WORDS_DIR);
        uriMatcher.addURI(uriAuthorities, "photo_words/#", PHOTO_WORDS_ITEM);
    }

    /**
     * cdate comes from the caller rather than the clock, so several rows inserted with the same
     * date form one group. queryAutoDateCounts, queryAutosByDate and deleteAutoByDate each work on
     * such a group. Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public static long insertAuto(long date, String content) {
        SQLiteDatabase database = autosHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", content);
        contentValues.put("cdate", Long.valueOf(date));
        return database.insert(TABLE_AUTO, null, contentValues);
    }

    /**
     * cdate is the current epoch time in milliseconds, written explicitly so the column default is
     * not used.
     */
    public static long insertManual(String content) {
        SQLiteDatabase database = manualsHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", content);
        contentValues.put("cdate", Long.valueOf(System.currentTimeMillis()));
        return database.insert(TABLE_MANUALS, null, contentValues);
    }

    /**
     * Stores the caller's type value, which queryPhotoWordsByType later filters on, with the
     * current time in milliseconds as cdate.
     */
    public static long insertPhotoWord(String content, int type) {
        SQLiteDatabase database = photoWordsHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", content);
        contentValues.put(TABLE_WORD_COLUMN_TYPE, Integer.valueOf(type));
        contentValues.put("cdate", Long.valueOf(System.currentTimeMillis()));
        return database.insert(TABLE_WORD_PHOTOS, null, contentValues);
    }

    /**
     * Builds a selection such as type=2 and returns the matching rows with the highest id first.
     */
    public static Cursor queryPhotoWordsByType(int type) {
        SQLiteDatabase database = photoWordsHelper.getReadableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(TABLE_WORD_COLUMN_TYPE);
        stringBuilder.append("=");
        stringBuilder.append(type);
        return database.query(TABLE_WORD_PHOTOS, null, stringBuilder.toString(), null, null, null, "id desc");
    }

    /**
     * The caller's selection goes in first so its arguments keep their positions. Item codes 2,
     * AUTOS_ITEM and PHOTO_WORDS_ITEM then add an id match taken from the URI. For a directory URI
     * with no selection the result is an empty string, which SQLiteDatabase treats as having no
     * WHERE clause, so every row in the table is affected.
     */
    private WhereClause buildWhere(Uri uri, String selection, String[] selectionArgs, int match) {
        WhereClause whereClause = new WhereClause();
        whereClause.addClause(selection, selectionArgs);
        if (match == 2 || match == AUTOS_ITEM || match == PHOTO_WORDS_ITEM) {
            whereClause.addClause("id = ?", new String[]{getIdFromUri(uri)});
        }
        return whereClause;
    }

    /**
     * For a URI matched as table/#, the path segments are the table name and the id, so index 1
     * holds the id text, e.g. "7" for autos/7.
     */
    private String getIdFromUri(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * Each helper is created only while its field is still null, so later calls keep the existing
     * ones. Creating a helper does not open its database; that happens on the first
     * getReadableDatabase or getWritableDatabase call.
     */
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
        // The 1=1 selection matches every row in manuals.
        return manualsHelper.getWritableDatabase().delete(TABLE_MANUALS, "1=1", null) == 1;
    }

    /**
     * Removes every autos row in the group that shares this cdate value.
     */
    public static boolean deleteAutoByDate(long date) {
        SQLiteDatabase database = autosHelper.getWritableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("cdate=");
        stringBuilder.append(date);
        return database.delete(TABLE_AUTO, stringBuilder.toString(), null) == 1;
    }

    /**
     * For autos the count is of distinct cdate groups rather than rows, and it is zero exactly
     * when the table has no rows. The cursor is closed before the method returns.
     */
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

    /**
     * Builds a list selection from the ids; for example, ids 3, 8 and 9 give "id in (3,8,9)".
     */
    public static boolean deleteAutosByIds(int... ids) {
        SQLiteDatabase database = autosHelper.getWritableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("id in (");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(ids[i]);
        }
        stringBuilder.append(")");
        return database.delete(TABLE_AUTO, stringBuilder.toString(), null) == 1;
    }

    /**
     * Same list form as deleteAutosByIds but keyed on cdate, so each date removes a whole group.
     */
    public static boolean deleteAutosByDates(long... dates) {
        SQLiteDatabase database = autosHelper.getWritableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("cdate in (");
        for (int i = 0; i < dates.length; i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(dates[i]);
        }
        stringBuilder.append(")");
        return database.delete(TABLE_AUTO, stringBuilder.toString(), null) == 1;
    }

    /**
     * Returns every row in one cdate group, with the highest id first.
     */
    public static Cursor queryAutosByDate(long date) {
        SQLiteDatabase database = autosHelper.getReadableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("cdate = ");
        stringBuilder.append(date);
        return database.query(TABLE_AUTO, null, stringBuilder.toString(), null, null, null, "id desc");
    }

    public static boolean clearPhotoWords() {
        // The 1=1 selection matches all photo_words rows.
        return photoWordsHelper.getWritableDatabase().delete(TABLE_WORD_PHOTOS, "1=1", null) == 1;
    }

    /**
     * Builds "id in (...)" from the ids with commas between entries, as deleteAutosByIds does for
     * autos.
     */
    public static boolean deleteManualsByIds(int... ids) {
        SQLiteDatabase database = manualsHelper.getWritableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("id in (");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(ids[i]);
        }
        stringBuilder.append(")");
        return database.delete(TABLE_MANUALS, stringBuilder.toString(), null) == 1;
    }

    /**
     * Each date in the list removes every photo_words row stored with that cdate.
     */
    public static boolean deletePhotoWordsByDates(long... dates) {
        SQLiteDatabase database = photoWordsHelper.getWritableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("cdate in (");
        for (int i = 0; i < dates.length; i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(dates[i]);
        }
        stringBuilder.append(")");
        return database.delete(TABLE_WORD_PHOTOS, stringBuilder.toString(), null) == 1;
    }

    /**
     * Groups autos by cdate and returns one row per group, with cdate in column 0 and the row
     * count in column 1, newest date first. Rows with cdate 2000, 1000 and 1000 give (2000, 1) and
     * then (1000, 2).
     */
    public static Cursor queryAutoDateCounts() {
        SQLiteDatabase database = autosHelper.getReadableDatabase();
        return database.query(TABLE_AUTO, new String[]{"cdate", "COUNT(*)"}, null, null, "cdate", null, "cdate desc");
    }

    public static boolean deletePhotoWordsByIds(int... ids) {
        SQLiteDatabase database = photoWordsHelper.getWritableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("id in (");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(ids[i]);
        }
        stringBuilder.append(")");
        return database.delete(TABLE_WORD_PHOTOS, stringBuilder.toString(), null) == 1;
    }

    /**
     * Returns all manuals rows, highest id first. isHistoryEmpty uses this cursor for the manual
     * case.
     */
    public static Cursor queryManuals() {
        return manualsHelper.getReadableDatabase().query(TABLE_MANUALS, null, null, null, null, null, "id desc");
    }

    /**
     * Returns one row per photo_words cdate value with its row count, in the same column layout
     * and order as queryAutoDateCounts.
     */
    public static Cursor queryPhotoWordDateCounts() {
        SQLiteDatabase database = photoWordsHelper.getReadableDatabase();
        return database.query(TABLE_WORD_PHOTOS, new String[]{"cdate", "COUNT(*)"}, null, null, "cdate", null, "cdate desc");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Each table's directory and item codes share one branch. The directory code deletes by
        // the caller's selection alone, and the item code also adds the id from the URI. Returns
        // the number of rows removed, and an unmatched URI throws.
        int match = uriMatcher.match(uri);
        int delete;
        WhereClause whereClause;
        SQLiteDatabase writableDatabase;
        switch (match) {
            case PHOTO_WORDS_DIR:
            case PHOTO_WORDS_ITEM:
                writableDatabase = photoWordsHelper.getWritableDatabase();
                whereClause = buildWhere(uri, selection, selectionArgs, match);
                delete = writableDatabase.delete(TABLE_WORD_PHOTOS, whereClause.getSelection(), whereClause.getSelectionArgs());
                break;
            case AUTOS_DIR:
            case AUTOS_ITEM:
                writableDatabase = autosHelper.getWritableDatabase();
                whereClause = buildWhere(uri, selection, selectionArgs, match);
                delete = writableDatabase.delete(TABLE_AUTO, whereClause.getSelection(), whereClause.getSelectionArgs());
                break;
            case 1:
            case 2:
                writableDatabase = manualsHelper.getWritableDatabase();
                whereClause = buildWhere(uri, selection, selectionArgs, match);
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
        Uri tableUri = null;
        int match = uriMatcher.match(uri);
        long insert;
        if (match == 1) {
            insert = manualsHelper.getReadableDatabase().insert(TABLE_MANUALS, null, contentValues);
            if (insert != -1) {
                tableUri = manualsUri;
            } else {
                return null;
            }
        } else if (match == AUTOS_DIR) {
            insert = autosHelper.getReadableDatabase().insert(TABLE_AUTO, null, contentValues);
            if (insert != -1) {
                tableUri = autosUri;
            } else {
                return null;
            }
        } else if (match != PHOTO_WORDS_DIR) {
            return null;
        } else {
            insert = photoWordsHelper.getReadableDatabase().insert(TABLE_WORD_PHOTOS, null, contentValues);
            if (insert != -1) {
                tableUri = photoWordsUri;
            } else {
                return null;
            }
        }
        return Uri.withAppendedPath(tableUri, String.valueOf(insert));
    }

    @Override
    public boolean onCreate() {
        // Fills the static helpers so both the provider overrides and the static methods can reach
        // the databases.
        initHelpers(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor query;
        WhereClause whereClause;
        // Unlike delete and update, an unmatched URI here yields a null cursor instead of an
        // exception.
        int match = uriMatcher.match(uri);
        SQLiteDatabase readableDatabase;
        switch (match) {
            case 1:
            case 2:
                readableDatabase = manualsHelper.getReadableDatabase();
                whereClause = buildWhere(uri, selection, selectionArgs, match);
                query = readableDatabase.query(TABLE_MANUALS, projection, whereClause.getSelection(), whereClause.getSelectionArgs(), null, null, sortOrder);
                break;
            case AUTOS_DIR:
            case AUTOS_ITEM:
                readableDatabase = autosHelper.getReadableDatabase();
                whereClause = buildWhere(uri, selection, selectionArgs, match);
                query = readableDatabase.query(TABLE_AUTO, projection, whereClause.getSelection(), whereClause.getSelectionArgs(), null, null, sortOrder);
                break;
            case PHOTO_WORDS_DIR:
            case PHOTO_WORDS_ITEM:
                readableDatabase = photoWordsHelper.getReadableDatabase();
                whereClause = buildWhere(uri, selection, selectionArgs, match);
                query = readableDatabase.query(TABLE_WORD_PHOTOS, projection, whereClause.getSelection(), whereClause.getSelectionArgs(), null, null, sortOrder);
                break;
            default:
                query = null;
                break;
        }
        if (query != null) {
            // setNotificationUri ties the returned cursor to this URI, so changes notified on it
            // through the ContentResolver reach the cursor's observers.
            query = new CrossProcessCursorWrapper(query);
            query.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return query;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        // The where clause is built before the URI is checked. For an unmatched URI it goes
        // unused, because the default branch throws.
        WhereClause whereClause = buildWhere(uri, selection, selectionArgs, match);
        switch (match) {
            case PHOTO_WORDS_DIR:
            case PHOTO_WORDS_ITEM:
                return photoWordsHelper.getWritableDatabase().update(TABLE_WORD_PHOTOS, contentValues, whereClause.getSelection(), whereClause.getSelectionArgs());
            case AUTOS_DIR:
            case AUTOS_ITEM:
                return autosHelper.getWritableDatabase().update(TABLE_AUTO, contentValues, whereClause.getSelection(), whereClause.getSelectionArgs());
            case 1:
            case 2:
                return manualsHelper.getReadableDatabase().update(TABLE_MANUALS, contentValues, whereClause.getSelection(), whereClause.getSelectionArgs());
            default:
                throw new UnsupportedOperationException("Cannot update URI: " + uri);
        }
    }
}
