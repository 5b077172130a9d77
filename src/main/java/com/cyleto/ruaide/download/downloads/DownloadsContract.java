package com.cyleto.ruaide.download.downloads;

import android.net.Uri;

/**
 * Table, columns and content uri of the downloads kept by DownloadProvider. Every change to a row
 * is notified on contentUri.
 */
public final class DownloadsContract {
    public static final String AUTHORITY = "com.cyleto.russiantool.downloads";
    public static final String TABLE = "downloads";
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    public static final String _ID = "_id";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_FILE_NAME = "filename";
    public static final String COLUMN_DOWN_TYPE = "down_type";
    /** Absolute path of the file the download is written to. */
    public static final String COLUMN_DESTINATION = "destination";
    /** Package of the app that queued the download. */
    public static final String COLUMN_PACKAGE = "package";
    /** One of the DownloadManager.STATUS_ values. */
    public static final String COLUMN_STATUS = "status";
    /** -1 while the size is not known. */
    public static final String COLUMN_TOTAL_SIZE = "total_size";
    public static final String COLUMN_BYTES_SO_FAR = "bytes_so_far";

    private DownloadsContract() {
    }
}
