// Stand-in for the Android Image Cropper library's CropImageActivity (com.theartofdev.edmodo.cropper). It
// shows no screen: it cuts the largest centred rectangle of the requested aspect ratio (the whole image when
// none is given) out of the source image, writes it to the output Uri as JPEG (PNG when the output name ends
// in .png) and finishes with RESULT_OK, or with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        Uri output = intent.getParcelableExtra(CropImage.EXTRA_OUTPUT);
        int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);

        Intent data = new Intent();
        try {
            crop(source, output, aspectX, aspectY);
            data.putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(output, null));
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            data.putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(null, e));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        }
        finish();
    }

    private void crop(Uri source, Uri output, int aspectX, int aspectY) throws IOException {
        if (source == null || output == null) {
            throw new IOException("Source or output Uri missing");
        }
        ContentResolver cr = getContentResolver();
        Bitmap bitmap;
        InputStream in = cr.openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int w = width;
        int h = height;
        if (aspectX > 0 && aspectY > 0) {
            h = (int) ((long) width * aspectY / aspectX);
            if (h > height) {
                h = height;
                w = (int) ((long) height * aspectX / aspectY);
            }
            w = Math.max(1, w);
            h = Math.max(1, h);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - w) / 2, (height - h) / 2, w, h);

        String name = output.getLastPathSegment();
        boolean png = name != null && name.toLowerCase(Locale.ROOT).endsWith(".png");
        OutputStream out = cr.openOutputStream(output, "wt");
        if (out == null) {
            throw new IOException("Cannot write " + output);
        }
        try {
            cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
