/*
 * Downloads one file through the system DownloadManager and reports to an OnDownloadProgressHelper
 * on the main thread. startDownload enqueues the request, registers a completion receiver and
 * starts a poll. The poll re-posts itself every 500 ms while the download is pending, running or
 * paused. When the broadcast for this instance's id arrives, the receiver stops the poll,
 * unregisters itself and passes the file's URI on. The manager and downloadId fields are set in
 * startDownload, so it must run before either of the other two parts.
 */
package com.pelsalia.mobileapp.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

/**
 * Downloads a file with the system DownloadManager into the public Downloads directory, under
 * subDir + fileName + "." + fileExt, and reports start, progress and completion.
 */
public class DownloadHelper {

    private final Context ctx;
    private final String url;
    private final String fileName;
    private final String fileExt;
    private final String subDir;
    private final OnDownloadProgressHelper helper;
    /**
     * The handler runs on the main looper, so progress callbacks arrive on the main thread, as the
     * receiver's do.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadManager manager;
    /**
     * Stays -1 until enqueue returns; the receiver ignores any broadcast whose id differs from it.
     */
    private long downloadId = -1;
    /**
     * Set by the receiver so that a poll run reached afterwards returns without querying.
     */
    private boolean completed = false;

    public DownloadHelper(Context ctx, String url, String fileName, String fileExt, String subDir, OnDownloadProgressHelper helper) {
        this.ctx = ctx;
        this.url = url;
        this.fileName = fileName;
        this.fileExt = fileExt;
        this.subDir = subDir;
        this.helper = helper;
    }

    public void startDownload() {
        // One caller passes the extension with its dot (".pdf"), the others without it.
        String ext = fileExt.startsWith(".") ? fileExt.substring(1) : fileExt;
        // For fileName "report", both "pdf" and ".pdf" give "report.pdf".
        String name = fileName + "." + ext;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // No separator is inserted here, so subDir must end with one: "docs/" gives
        // Downloads/docs/report.pdf, but "docs" gives Downloads/docsreport.pdf.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, subDir + name);

        manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        // The receiver is registered on the application context so it outlives the screen that
        // started the download.
        ctx.getApplicationContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The receiver is registered before enqueueing so that it is already in place when the
        // download can finish.
        downloadId = manager.enqueue(request);
        helper.onDownloadStarted();
        handler.post(progressPoll);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Completions of other downloads also reach this receiver and are skipped.
            if (id != downloadId) return;
            completed = true;
            handler.removeCallbacks(progressPoll);
            ctx.getApplicationContext().unregisterReceiver(this);
            // The URI can be null when the download did not succeed, and DownloadedFile then holds
            // null.
            helper.onDownloadComplete(manager, new DownloadedFile(manager.getUriForDownloadedFile(id)));
        }
    };

    /**
     * Reads the bytes downloaded so far against the total every half second while the download
     * is pending, running or paused.
     */
    private final Runnable progressPoll = new Runnable() {
        @Override
        public void run() {
            if (completed) return;
            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor == null) return;
            boolean running = false;
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // The percentage is computed in long arithmetic before the cast: 2,500,000 of
                // 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25. A total that is not above
                // zero, meaning the size is unknown, sends nothing.
                if (total > 0) helper.onDownloadProgress((int) (soFar * 100 / total));
                running = status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                        || status == DownloadManager.STATUS_PAUSED;
            }
            cursor.close();
            if (running) handler.postDelayed(this, 500);
        }
    };

    /**
     * onDownloadStarted comes first, then any progress values, and onDownloadComplete last, after
     * which no progress is sent.
     */
    public interface OnDownloadProgressHelper {

        void onDownloadStarted();

        void onDownloadProgress(int progress);

        void onDownloadComplete(DownloadManager downloadManager, DownloadedFile downloadedFile);
    }

    public static class DownloadedFile {
        private final Uri downloadedFileUri;

        DownloadedFile(Uri downloadedFileUri) {
            this.downloadedFileUri = downloadedFileUri;
        }

        public Uri getDownloadedFileUri() {
            return downloadedFileUri;
        }
    }
}
