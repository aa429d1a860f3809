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
        // row; callers must call close() when done. The query gives null when the provider is
        // unavailable or does not know the uri: then there is no name, size 0 and no extension.
        this.cursor = ctx.getContentResolver().query(uri, null, null, null, null);
        if (this.cursor != null) this.cursor.moveToFirst();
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
        if (cursor == null) return 0;
        return cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
    }

    public String getFileExtension() {
        String fileName = getFileName();
        // The returned extension keeps its leading dot, as in ".jpg" from "photo.jpg"; a name
        // without a dot (or no name) has no extension, "".
        if (fileName == null || fileName.lastIndexOf(".") < 0) return "";
        return fileName.substring(fileName.lastIndexOf("."));
    }

    public void close() {
        // The null check covers a query that returned no cursor.
        if (cursor != null) cursor.close();
    }
}
