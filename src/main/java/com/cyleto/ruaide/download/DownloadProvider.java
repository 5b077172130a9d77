/*
 * A ContentProvider over one SQLite table, which DatabaseHelper creates on first open. query,
 * update and delete pass the uri through whereWithId and argsWithId. These turn contentUri/id into
 * an _id=? condition placed before any caller selection, with the id as the first argument. Every
 * cursor is registered on contentUri, so a notifyChange after a write reaches every open cursor,
 * whichever rows it read.
 */
package com.cyleto.ruaide.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.cyleto.ruaide.download.downloads.DownloadsContract;

/**
 * Keeps the download rows in a small database. Every insert, update and delete is notified on
 * DownloadsContract.contentUri, and an insert starts DownloadService to run the new row.
 * A uri ending in a row id (contentUri/id) addresses that row only.
 */
public class DownloadProvider extends ContentProvider {
    private static final String DB_NAME = "ruaide_downloads.db";
    private static final int DB_VERSION = 1;

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        // The helper opens the database lazily, on the first getReadableDatabase or
        // getWritableDatabase call.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(DownloadsContract.TABLE, projection, whereWithId(uri, selection),
                argsWithId(uri, selectionArgs), null, null, sortOrder);
        // Registered on the table uri, not the request uri, so a cursor for one row is also told
        // of changes to other rows.
        cursor.setNotificationUri(getContext().getContentResolver(), DownloadsContract.contentUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The MIME type depends only on whether the path has a row-id segment.
        return rowId(uri) == null
                ? "vnd.android.cursor.dir/" + DownloadsContract.AUTHORITY + "." + DownloadsContract.TABLE
                : "vnd.android.cursor.item/" + DownloadsContract.AUTHORITY + "." + DownloadsContract.TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure. The uri argument is not read, so an insert
        // on contentUri/id still adds a new row with its own id.
        long id = helper.getWritableDatabase().insert(DownloadsContract.TABLE, null, values);
        if (id == -1) {
            return null;
        }
        notifyChange();
        Context context = getContext();
        // Started after each successful insert; each start queues one more pass over the pending
        // rows.
        context.startService(new Intent(context, DownloadService.class));
        return ContentUris.withAppendedId(DownloadsContract.contentUri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(DownloadsContract.TABLE, whereWithId(uri, selection),
                argsWithId(uri, selectionArgs));
        // Observers are notified only when a row actually changed.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(DownloadsContract.TABLE, values, whereWithId(uri, selection),
                argsWithId(uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(DownloadsContract.contentUri, null);
    }

    private static String rowId(Uri uri) {
        // contentUri has one path segment, the table name. A second segment is taken as the row id
        // without any check that it is numeric: the path downloads/5 gives 5.
        return uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
    }

    private static String whereWithId(Uri uri, String selection) {
        if (rowId(uri) == null) {
            return selection;
        }
        String idWhere = DownloadsContract._ID + "=?";
        // The caller's selection is wrapped in parentheses so an OR inside it cannot escape the id
        // condition. The selection status=? becomes _id=? AND (status=?).
        return TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
    }

    private static String[] argsWithId(Uri uri, String[] selectionArgs) {
        String id = rowId(uri);
        if (id == null) {
            return selectionArgs;
        }
        // The id goes first to match its placeholder at the head of the clause, and caller args
        // follow shifted by one: id 5 with args [1] gives [5, 1].
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[extra + 1];
        args[0] = id;
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return args;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + DownloadsContract.TABLE + " ("
                    + DownloadsContract._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DownloadsContract.COLUMN_URI + " TEXT, "
                    + DownloadsContract.COLUMN_TITLE + " TEXT, "
                    + DownloadsContract.COLUMN_DESCRIPTION + " TEXT, "
                    + DownloadsContract.COLUMN_FILE_NAME + " TEXT, "
                    + DownloadsContract.COLUMN_DOWN_TYPE + " TEXT, "
                    + DownloadsContract.COLUMN_DESTINATION + " TEXT, "
                    + DownloadsContract.COLUMN_PACKAGE + " TEXT, "
                    + DownloadsContract.COLUMN_STATUS + " INTEGER, "
                    + DownloadsContract.COLUMN_TOTAL_SIZE + " INTEGER, "
                    + DownloadsContract.COLUMN_BYTES_SO_FAR + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
