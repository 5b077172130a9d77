/*
 * A started service whose single-thread executor puts the work in sequence. Each onStartCommand
 * queues one pass of runPending, then stopSelfResult for that start id. runPending asks the
 * provider for the oldest pending row and hands it to download. download moves the row through
 * running to successful or failed with resolver updates, so the row leaves the pending set before
 * the next query. The service stops only when the pass for the latest start ends.
 */
package com.cyleto.ruaide.download;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;

import com.cyleto.ruaide.download.downloads.DownloadsContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the pending rows of DownloadProvider one after another on a worker thread, writing each
 * over HttpURLConnection to its destination and reporting status and bytes in the row. A failed
 * download leaves no file behind. The service stops itself once nothing is left to run.
 */
public class DownloadService extends Service {
    /** Least time between two progress updates of one row. */
    private static final long PROGRESS_INTERVAL_MS = 500;

    /**
     * With one thread, only one download runs at a time, and passes from several starts never
     * overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runPending();
                // stopSelfResult stops the service only if startId is the latest start. A pass
                // that ends while a newer start is queued leaves the service running for that
                // newer pass.
                stopSelfResult(startId);
            }
        });
        // The system does not restart the service after the process is killed; it runs again only
        // when started anew, for example by the next insert.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks already queued still run, but the executor accepts no new ones.
        executor.shutdown();
    }

    private void runPending() {
        ContentResolver resolver = getContentResolver();
        // Loops until no pending row is left or the query fails. Each pass queries again because
        // the last download changed a status and new rows may have been inserted meanwhile.
        while (true) {
            Cursor cursor = resolver.query(DownloadsContract.contentUri,
                    new String[]{DownloadsContract._ID, DownloadsContract.COLUMN_URI, DownloadsContract.COLUMN_DESTINATION},
                    DownloadsContract.COLUMN_STATUS + "=?",
                    new String[]{String.valueOf(DownloadManager.STATUS_PENDING)},
                    DownloadsContract._ID + " ASC");
            if (cursor == null) {
                return;
            }
            long id;
            String url;
            String destination;
            try {
                // No pending row ends the pass, and the finally block still closes the cursor.
                if (!cursor.moveToFirst()) {
                    return;
                }
                id = cursor.getLong(0);
                url = cursor.getString(1);
                destination = cursor.getString(2);
            } finally {
                // The cursor is closed before the download starts, so no cursor stays open over a
                // long transfer.
                cursor.close();
            }
            // download first sets the row to running, so the next query does not return this row
            // again.
            download(resolver, ContentUris.withAppendedId(DownloadsContract.contentUri, id), url, destination);
        }
    }

    private void download(ContentResolver resolver, Uri row, String url, String destination) {
        ContentValues values = new ContentValues();
        values.put(DownloadsContract.COLUMN_STATUS, DownloadManager.STATUS_RUNNING);
        // Marked running before any check, so a row with no destination or a bad url ends as
        // failed and does not stay pending.
        resolver.update(row, values, null, null);

        File file = destination == null ? null : new File(destination);
        HttpURLConnection connection = null;
        try {
            if (file == null) {
                throw new IllegalStateException("no destination");
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // A malformed url, or a scheme whose connection is not an HttpURLConnection, throws
            // here, and the row is marked failed.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in milliseconds: 15 s to connect and 30 s without data on a read.
            // Either timeout throws and fails the row.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Only 2xx answers count as success; for example 404 or 500 fails the row.
            if (code < 200 || code >= 300) {
                throw new IllegalStateException("HTTP " + code);
            }
            long total = -1;
            String length = connection.getHeaderField("Content-Length");
            if (length != null) {
                try {
                    // A missing or non-numeric Content-Length leaves total at -1 (unknown), which
                    // also turns off the length check below.
                    total = Long.parseLong(length);
                } catch (NumberFormatException ignored) {
                }
            }
            values.clear();
            values.put(DownloadsContract.COLUMN_TOTAL_SIZE, total);
            resolver.update(row, values, null, null);

            long soFar = 0;
            long lastUpdate = SystemClock.elapsedRealtime();
            InputStream input = connection.getInputStream();
            // FileOutputStream replaces any file already at the destination.
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    soFar += read;
                    long now = SystemClock.elapsedRealtime();
                    // Progress is stored at most once per PROGRESS_INTERVAL_MS of elapsedRealtime,
                    // which is monotonic. Reads within 500 ms of the last update are counted but
                    // not stored, so bytes_so_far lags until the final update.
                    if (now - lastUpdate >= PROGRESS_INTERVAL_MS) {
                        lastUpdate = now;
                        values.clear();
                        values.put(DownloadsContract.COLUMN_BYTES_SO_FAR, soFar);
                        resolver.update(row, values, null, null);
                    }
                }
            } finally {
                output.close();
                input.close();
            }
            // A stream that ends early, for example 6000 of 10000 bytes, fails the row instead of
            // marking it successful. With an unknown total, any length is accepted.
            if (total >= 0 && soFar != total) {
                throw new IllegalStateException("incomplete: " + soFar + " of " + total);
            }
            values.clear();
            values.put(DownloadsContract.COLUMN_STATUS, DownloadManager.STATUS_SUCCESSFUL);
            // Total size is set to the bytes actually read, which replaces -1 when the server sent
            // no length.
            values.put(DownloadsContract.COLUMN_TOTAL_SIZE, soFar);
            values.put(DownloadsContract.COLUMN_BYTES_SO_FAR, soFar);
            resolver.update(row, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
            values.clear();
            values.put(DownloadsContract.COLUMN_STATUS, DownloadManager.STATUS_FAILED);
            resolver.update(row, values, null, null);
        } finally {
            if (connection != null) {
                // The connection is released after both success and failure.
                connection.disconnect();
            }
        }
    }
}
