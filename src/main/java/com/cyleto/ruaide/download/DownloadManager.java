/*
 * Client side of the download queue, working only through a ContentResolver on
 * DownloadsContract.contentUri. enqueue turns a Request into a new row, query filters rows by the
 * optional fields of a Query, and remove reads the row's destination, deletes that file and then
 * deletes the row. Request and Query are chained builders whose setters return themselves; only
 * setDestinationInExternalFilesDir needs a Context.
 */
package com.cyleto.ruaide.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cyleto.ruaide.download.downloads.DownloadsContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Queues downloads in DownloadProvider, which hands them to DownloadService, and reads them back.
 * The status values are those of android.app.DownloadManager.
 */
public class DownloadManager {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    private final ContentResolver resolver;
    /**
     * Written into every inserted row as its package column.
     */
    private final String packageName;

    public DownloadManager(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.packageName = packageName;
    }

    /**
     * @return the id of the new row, or -1 when the provider did not take it
     */
    public long enqueue(Request request) {
        ContentValues values = request.toContentValues(packageName);
        Uri uri = resolver.insert(DownloadsContract.contentUri, values);
        // The provider's insert returns null when the database insert fails, and that maps to -1.
        // Otherwise the id is the last path segment: contentUri/7 gives 7.
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * The cursor has every column of DownloadsContract and is notified of row changes.
     */
    public Cursor query(Query query) {
        // A Query with no filters gives a null selection and null args, so every row is returned,
        // lowest id first.
        return resolver.query(DownloadsContract.contentUri, null, query.getSelection(),
                query.getSelectionArgs(), DownloadsContract._ID + " ASC");
    }

    /**
     * Removes the row and deletes its file, finished or partial.
     */
    public int remove(long id) {
        Uri uri = ContentUris.withAppendedId(DownloadsContract.contentUri, id);
        // The destination is read first because the path is gone once the row is deleted.
        Cursor cursor = resolver.query(uri, new String[]{DownloadsContract.COLUMN_DESTINATION}, null, null, null);
        if (cursor != null) {
            // A missing row or a null destination skips the file step. The result of File.delete
            // is ignored, so a file that is already gone does not stop the row delete.
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                new File(cursor.getString(0)).delete();
            }
            cursor.close();
        }
        // Returns the number of rows deleted, 0 when no row had this id.
        return resolver.delete(uri, null, null);
    }

    public static class Query {
        private String downType;
        private String fileName;

        public Query setDownType(String downType) {
            this.downType = downType;
            return this;
        }

        public Query setFilterByFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * Builds the WHERE clause with placeholders in the same order that getSelectionArgs adds
         * values. Both methods must check the same fields in the same order, or a value binds to
         * the wrong column. With both fields set the clause is down_type=? AND filename=?.
         */
        String getSelection() {
            List<String> parts = new ArrayList<>();
            if (downType != null) {
                parts.add(DownloadsContract.COLUMN_DOWN_TYPE + "=?");
            }
            if (fileName != null) {
                parts.add(DownloadsContract.COLUMN_FILE_NAME + "=?");
            }
            // null, not an empty string, means no filter.
            return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
        }

        String[] getSelectionArgs() {
            List<String> args = new ArrayList<>();
            if (downType != null) {
                args.add(downType);
            }
            if (fileName != null) {
                args.add(fileName);
            }
            // null instead of an empty array when nothing is filtered, matching the null
            // selection.
            return args.isEmpty() ? null : args.toArray(new String[0]);
        }
    }

    public static class Request {
        private final Uri uri;
        private String title;
        private String description;
        private String fileName;
        private String downType;
        private String destination;

        public Request(Uri uri) {
            this.uri = uri;
        }

        public Request setTitle(String title) {
            this.title = title;
            return this;
        }

        public Request setDescription(String description) {
            this.description = description;
            return this;
        }

        public Request setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Request setDownType(String downType) {
            this.downType = downType;
            return this;
        }

        /**
         * The file is written to subPath inside context.getExternalFilesDir(dirType).
         */
        public Request setDestinationInExternalFilesDir(Context context, String dirType, String subPath) {
            // getExternalFilesDir returns null when shared storage is unavailable. The builder
            // throws then instead of queuing a row with no destination.
            File dir = context.getExternalFilesDir(dirType);
            if (dir == null) {
                throw new IllegalStateException("Failed to get external storage files directory");
            }
            // subPath may contain folders; the service creates missing parent directories before
            // it writes.
            this.destination = new File(dir, subPath).getAbsolutePath();
            return this;
        }

        /**
         * Fills every column of a new row. Unset fields go in as null, status starts as pending,
         * total size is -1 for unknown and bytes so far is 0, so the service treats the row as not
         * yet started.
         */
        ContentValues toContentValues(String packageName) {
            ContentValues values = new ContentValues();
            // The Request uri is required: a null uri throws here.
            values.put(DownloadsContract.COLUMN_URI, uri.toString());
            values.put(DownloadsContract.COLUMN_TITLE, title);
            values.put(DownloadsContract.COLUMN_DESCRIPTION, description);
            values.put(DownloadsContract.COLUMN_FILE_NAME, fileName);
            values.put(DownloadsContract.COLUMN_DOWN_TYPE, downType);
            values.put(DownloadsContract.COLUMN_DESTINATION, destination);
            values.put(DownloadsContract.COLUMN_PACKAGE, packageName);
            values.put(DownloadsContract.COLUMN_STATUS, STATUS_PENDING);
            values.put(DownloadsContract.COLUMN_TOTAL_SIZE, -1L);
            values.put(DownloadsContract.COLUMN_BYTES_SO_FAR, 0L);
            return values;
        }
    }
}
