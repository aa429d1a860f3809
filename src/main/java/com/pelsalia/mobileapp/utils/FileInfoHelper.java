package com.pelsalia.mobileapp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

public class FileInfoHelper {

    private final Context ctx;
    private final Uri uri;
    private final Cursor cursor;
    private final ContentResolver cr;

    public FileInfoHelper(Context ctx, Uri uri) {
        this.uri = uri;
        this.ctx = ctx;
        // The cursor is opened once here and moved to the first row, so every getter reads that
        // row; callers must call close() when done.
        this.cursor = ctx.getContentResolver().query(uri, null, null, null, null);
        this.cursor.moveToFirst();
        cr = ctx.getContentResolver();
    }

    public String getMimeType() {
        return cr.getType(uri);
    }

    public String getFileName() {
        String fileName = null;
        try {
            fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    public long getFileSize() {
        return cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
    }

    public String getFileExtension() {
        String fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        // The returned extension keeps its leading dot, as in ".jpg" from "photo.jpg".
        return fileName.substring(fileName.lastIndexOf("."));
    }

    public void close() {
        // The null check covers a query that returned no cursor.
        if (cursor != null) cursor.close();
    }
}
