// Stand-in for the Android Image Cropper library's CropImage (com.theartofdev.edmodo.cropper), which is not
// available here. It starts the stand-in CropImageActivity, which crops without showing a screen.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_OUTPUT = "CROP_IMAGE_EXTRA_OUTPUT";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data != null ? (ActivityResult) data.getSerializableExtra(EXTRA_RESULT) : null;
    }

    public static final class ActivityBuilder {

        private final Uri source;
        private Uri output;
        private int aspectX;
        private int aspectY;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        // Flipping, rotation, zoom, shape and guidelines belong to the cropping screen, which this
        // stand-in does not show; these setters have no effect.
        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean autoZoomEnabled) {
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /**
         * Only stores the ratio used by the screenless crop, while the library's setter also turns
         * on fixed aspect ratio for its cropping screen.
         */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            this.aspectX = aspectRatioX;
            this.aspectY = aspectRatioY;
            return this;
        }

        public ActivityBuilder setOutputUri(Uri outputUri) {
            this.output = outputUri;
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        private Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_OUTPUT, output);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            return intent;
        }
    }

    /**
     * Holds only the output Uri, kept as a string, and the error. The library's result is
     * Parcelable and also carries the original Uri, crop points, crop rectangle and rotation.
     */
    public static final class ActivityResult implements Serializable {

        private final String uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri != null ? uri.toString() : null;
            this.error = error;
        }

        public Uri getUri() {
            return uri != null ? Uri.parse(uri) : null;
        }

        public Exception getError() {
            return error;
        }
    }
}
