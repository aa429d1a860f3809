/*
 * Lets an activity or fragment get one image from the camera or from a content picker, optionally
 * pass it through a cropping screen, and receive a Base64 string of a rotated, scaled and
 * recompressed copy. A Builder sets the options and the OnResultHelper callback, and openCamera or
 * openExplorer starts the flow, asking for permissions first when they are missing. The host must
 * forward its onRequestPermissionsResult and onActivityResult calls here, because the flow
 * continues from them. Camera, picker and cropper results all end in getResult. photoURI carries
 * the camera's output location from openCamera to the camera result.
 */
package com.pelsalia.mobileapp.utils;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class PhotoPickOrTakeHelper {

    /**
     * These request codes mark which screen a result came from. onActivityResult compares against
     * them, so the host must pass results through unchanged.
     */
    public static int RC_OPEN_CAMERA = 1111;
    public static int RC_OPEN_EXPLORER = 2222;
    private static final String TAG = "PhotoPickOrTakeHelper";
    private final Context ctx;
    /**
     * Permission results carry these codes back to onRequestPermissionsResult, which uses them to
     * decide whether to reopen the camera or the explorer.
     */
    private final int RC_CAMERA_WRITE_STORAGE_PERMISSION = 2020;
    private final int RC_READ_EXTERNAL_STORAGE_PERMISSION = 1010;
    private final Activity act;
    private final Fragment frag;
    /**
     * Each helper keeps the settings of the Builder that made it, so a helper built later on
     * another screen does not change them.
     */
    private final boolean isActivity;
    private boolean enableCropper;
    private Pair<Integer, Integer> cropperAspectRatio = Pair.create(1, 1);
    private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    private boolean enableMultiSelect = false;
    /**
     * Widths are in pixels. getResult clamps portrait images to the first value and landscape
     * images to the second.
     */
    private int portraitWidthThreshold = 720;
    private int landscapeWidthThreshold = 1280;
    private String currentPhotoPath = "";
    /**
     * Set by openCamera and read again when the camera result arrives. The camera writes its image
     * to this uri, so the result intent's data is not used.
     */
    private Uri photoURI;
    private OnResultHelper helper;

    /**
     * Which of activity or fragment is used depends on the Builder constructor that made this
     * helper.
     */
    private PhotoPickOrTakeHelper(Activity activity, Fragment fragment) {
        act = activity;
        frag = fragment;
        isActivity = activity != null;
        // With a fragment, the context is taken once here. It is null if the fragment is not
        // attached when the Builder is made.
        ctx = isActivity ? activity : fragment.getContext();
    }

    public void openCamera() {
        // The camera is opened only when both permissions are already held. Otherwise both are
        // requested, and onRequestPermissionsResult calls openCamera again once both are granted.
        if (ContextCompat.checkSelfPermission(ctx, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ctx, CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("createFile", "" + e.getLocalizedMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority passed is the app's package name. A FileProvider must be declared
                // with that authority, or getUriForFile throws.
                photoURI = FileProvider.getUriForFile(ctx, ctx.getPackageName(), photoFile);
                Log.e("photoUri", "" + photoURI);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // If createImageFile failed, nothing is started and no callback is made.
                ctx.grantUriPermission(ctx.getPackageName(), photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (isActivity)
                    act.startActivityForResult(intent, RC_OPEN_CAMERA);
                else
                    frag.startActivityForResult(intent, RC_OPEN_CAMERA);
            }
        } else {
            if (isActivity)
                act.requestPermissions(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, RC_CAMERA_WRITE_STORAGE_PERMISSION);
            else
                frag.requestPermissions(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, RC_CAMERA_WRITE_STORAGE_PERMISSION);
        }
    }

    /**
     * The file is placed in the app's files directory, and its path is kept in currentPhotoPath.
     * openCamera uses it as the camera's output, and openCropper uses it as the cropper's output.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File dir = new File((isActivity ? act : frag.getContext()).getFilesDir(), "");
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                Log.e(TAG, "createImageFile: Directory created successfully => " + dir.getPath());
            } else {
                Log.e(TAG, "createImageFile: Could not make directory => " + dir.getPath());
            }
        }
        // createTempFile inserts a unique number between prefix and suffix, so two photos taken in
        // the same second still get different files.
        File image = File.createTempFile(imageFileName, ".jpg", dir);

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public void openExplorer() {
        // Only the storage permission is checked here, but both permissions are requested with the
        // explorer's code. onRequestPermissionsResult then looks only at the second grant.
        if (ContextCompat.checkSelfPermission(ctx, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (isActivity)
                act.requestPermissions(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, RC_READ_EXTERNAL_STORAGE_PERMISSION);
            else
                frag.requestPermissions(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, RC_READ_EXTERNAL_STORAGE_PERMISSION);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // setType allows any image, and EXTRA_MIME_TYPES narrows the choice to PNG and JPEG. Those
        // are the only extensions getResult knows how to compress.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/jpg", "image/jpeg"});
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (isActivity)
            act.startActivityForResult(intent, RC_OPEN_EXPLORER);
        else
            frag.startActivityForResult(intent, RC_OPEN_EXPLORER);
    }


    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Both requests ask for two permissions, so a cancelled request comes back with an empty
        // array and is ignored. The rationale check tells a plain refusal (onPermissionDenied)
        // apart from "don't ask again" (onNeverAskPermissionChecked).
        if (requestCode == RC_CAMERA_WRITE_STORAGE_PERMISSION && grantResults.length > 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                final boolean showRationale = (isActivity ? act : frag.getActivity()).shouldShowRequestPermissionRationale(CAMERA);
                if (showRationale) {
                    // The helper used here is the one given to build(), not the one passed to
                    // onActivityResult.
                    helper.onPermissionDenied(RC_OPEN_CAMERA);
                } else {
                    helper.onNeverAskPermissionChecked(RC_OPEN_CAMERA);
                }
            }
        }
        // openExplorer asks for camera and storage in that order; the explorer needs the storage one.
        if (requestCode == RC_READ_EXTERNAL_STORAGE_PERMISSION && grantResults.length > 1) {
            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openExplorer();
            } else {
                final boolean showRationale = (isActivity ? act : frag.getActivity()).shouldShowRequestPermissionRationale(permission.WRITE_EXTERNAL_STORAGE);
                if (showRationale) {
                    helper.onPermissionDenied(RC_OPEN_EXPLORER);
                } else {
                    helper.onNeverAskPermissionChecked(RC_OPEN_EXPLORER);
                }
            }
        }
    }

    /**
     * Successful results go to the helper passed here. Failures raised inside getResult and
     * openCropper go to the helper given to build(). A cropper error goes to this parameter.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, OnResultHelper helper) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_OPEN_CAMERA) {
                // With the cropper on, success is reported only later, when the crop result comes
                // back with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                if (enableCropper)
                    openCropper(photoURI);
                else {
                    Result result = getResult(photoURI);
                    if (result != null)
                        helper.onSuccess(result);
                }
            }
            if (requestCode == RC_OPEN_EXPLORER && data != null) {
                if (data.getData() != null) {
                    if (enableCropper) {
                        Log.e(TAG, "onActivityResult: explorer uri => " + data.getData().toString());
                        openCropper(data.getData());
                    } else {
                        Result result = getResult(data.getData());
                        if (result != null)
                            helper.onSuccess(result);
                    }
                } else {
                    Log.e(TAG, "onActivityResult: data.getData() = null");
                }
            }
        }
        // This branch is checked outside the RESULT_OK test so that the cropper's error code can
        // reach onFailure. A cancelled crop matches neither inner branch, so no callback is made.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Log.e(TAG, "onActivityResult: Cropper Uri => " + resultUri.toString());
                Result cropped = getResult(resultUri);
                if (cropped != null)
                    helper.onSuccess(cropped);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Log.e(TAG, "onActivityResult: ", error);
                helper.onFailure();
            }
        }
    }

    /**
     * The crop is written to a fresh file from createImageFile. Starting with the fragment
     * overload sends the result to that fragment's onActivityResult instead of the activity's.
     */
    public void openCropper(Uri filePath) {
        try {
            File output = createImageFile();
            Uri fileUri = FileProvider.getUriForFile(ctx, ctx.getPackageName(), output);
            if (isActivity)
                CropImage.activity(filePath).setAllowFlipping(true).setAutoZoomEnabled(true)
                        .setAspectRatio(cropperAspectRatio.first, cropperAspectRatio.second)
                        .setAllowRotation(true).setOutputUri(fileUri).setCropShape(cropShape)
                        .setGuidelines(CropImageView.Guidelines.ON).start(act);
            else
                CropImage.activity(filePath).setAllowFlipping(true).setAutoZoomEnabled(true)
                        .setAspectRatio(cropperAspectRatio.first, cropperAspectRatio.second)
                        .setAllowRotation(true).setOutputUri(fileUri).setCropShape(cropShape)
                        .setGuidelines(CropImageView.Guidelines.ON).start(ctx, frag);
        } catch (IOException e) {
            helper.onFailure();
            e.printStackTrace();
            Log.e("createFile", "" + e.getLocalizedMessage());
        }
    }

    /**
     * Copies the URI's content into the cache directory, fixes rotation from EXIF, scales it down,
     * compresses it and Base64-encodes it; on an IO or null error, or a name without an extension,
     * it calls onFailure and returns null, so no onSuccess follows.
     */
    private Result getResult(Uri uri) {
        // The uri is set first, so it is present even though the image fields stay empty until
        // each step succeeds.
        Result result = new Result();
        result.setUri(uri);
        try {
            Cursor returnCursor = ctx.getContentResolver().query(uri, null, null, null, null);
            // A null cursor, or a null display name, causes a NullPointerException. It is caught
            // below and ends in onFailure and a null return.
            Objects.requireNonNull(returnCursor);
            returnCursor.moveToFirst();
            String fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            Log.e(TAG, "getResult: fileName = " + fileName);
            // A name without a dot has no extension to encode by, so it goes to the failure below.
            if (fileName.lastIndexOf(".") < 0)
                throw new IOException("No extension in " + fileName);
            String imageExtension = fileName.substring(fileName.lastIndexOf("."));
            result.setImageExtension(imageExtension);
            result.setImageName(fileName.substring(0, fileName.lastIndexOf(".")));
            // The content is copied to a cache file because BitmapFactory.decodeFile and
            // ExifInterface both work on a file path.
            InputStream inputStream = ctx.getContentResolver().openInputStream(uri);
            // Keep only the last path segment so the copy stays inside the cache directory
            File file = new File(ctx.getCacheDir(), new File(fileName).getName());
            FileOutputStream outputStream = new FileOutputStream(file);
            int read;
            // The stream is read to its end, whatever size the provider reports (it may report
            // 0 or less when it does not know it).
            int maxBufferSize = 8 * 1024;

            //create a buffer
            byte[] buffers = new byte[maxBufferSize];
            while ((read = inputStream.read(buffers)) > 0) {
                outputStream.write(buffers, 0, read);
            }
            inputStream.close();
            outputStream.close();
            String filePath = file.getAbsolutePath();
            Log.e(TAG, "getResult: filePath => " + filePath);
            File tempFile = new File(filePath);

            // If the copy cannot be decoded, decodeFile gives null, and rotateImage then throws a
            // NullPointerException. That exception is caught below as a failure.
            Bitmap rotatedFixedImage = getRotationFixed(filePath);
            int width = rotatedFixedImage.getWidth();
            int height = rotatedFixedImage.getHeight();
            // Only the width is clamped, and the height keeps the ratio in integer math. For
            // example, a 1080x1920 portrait becomes 720 by 720*1920/1080 = 1280, and a 4000x3000
            // landscape becomes 1280 by 1280*3000/4000 = 960.
            if (width < height) {
                if (width > portraitWidthThreshold) {
                    width = portraitWidthThreshold;
                    height = (width * rotatedFixedImage.getHeight()) / rotatedFixedImage.getWidth();
                }
            } else if (width == height) {
                width = portraitWidthThreshold;
                height = portraitWidthThreshold;
            } else {
                if (width > landscapeWidthThreshold) {
                    width = landscapeWidthThreshold;
                    height = (width * rotatedFixedImage.getHeight()) / rotatedFixedImage.getWidth();
                }
            }
            // Passing false turns off filtering, so scaling uses nearest-neighbour sampling.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(rotatedFixedImage, width, height, false);


            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // The format follows the file name's extension, compared without regard to case. Any
            // other extension writes nothing, and the encoded string is empty.
            if (imageExtension.equalsIgnoreCase(".png")) {
                resizedBitmap.compress(Bitmap.CompressFormat.PNG, 60, bos);
            }
            if (imageExtension.equalsIgnoreCase(".jpg") || imageExtension.equalsIgnoreCase(".jpeg")) {
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
            }

            byte[] b = bos.toByteArray();
            // NO_WRAP keeps the Base64 output on one line, with no newline characters.
            result.setEncodedString(Base64.encodeToString(b, Base64.NO_WRAP));

            // Only the cache copy is deleted. The camera file and the cropper output file stay in
            // the files directory.
            boolean deleted = tempFile.delete();
            if (deleted) {
                Log.e(TAG, "getResult: file deleted successfully.");
            }
        } catch (IOException | NullPointerException e) {
            // The error is reported to the callback given to build(). The null return keeps
            // onActivityResult from also calling onSuccess.
            helper.onFailure();
            e.printStackTrace();
            Log.e(TAG, "getResult: ", e);
            return null;
        }
        return result;
    }

    private Bitmap getRotationFixed(String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        try {
            ExifInterface ei = new ExifInterface(imagePath);
            // A missing orientation tag reads as ORIENTATION_UNDEFINED and falls to the default
            // case, where the image is left unrotated.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    // Even a zero angle goes through rotateImage, so every path returns a bitmap
                    // made by Bitmap.createBitmap.
                    bitmap = rotateImage(bitmap, 0);
            }
        } catch (IOException e) {
            // If the EXIF data cannot be read, the decoded bitmap is returned unrotated.
            e.printStackTrace();
            Log.e(TAG, "getRotationFixed: ", e);
        }
        return bitmap;
    }

    private Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // With a 90 or 270 degree angle the result has width and height swapped. For example,
        // 4000x3000 becomes 3000x4000, which getResult then treats as portrait.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Every setter writes the options of the one helper this Builder makes.
     */
    public static class Builder {
        /**
         * Every setter writes to this one helper, and build returns it. Calling build again
         * returns the same object, with its callback replaced.
         */
        private final PhotoPickOrTakeHelper pickOrTakeHelper;

        public Builder(Activity activity) {
            pickOrTakeHelper = new PhotoPickOrTakeHelper(activity, null);
        }

        public Builder(Fragment fragment) {
            pickOrTakeHelper = new PhotoPickOrTakeHelper(null, fragment);
        }

        public Builder setPortraitWidth(int px) {
            pickOrTakeHelper.portraitWidthThreshold = px;
            return this;
        }

        public Builder setLandscapeWidth(int px) {
            pickOrTakeHelper.landscapeWidthThreshold = px;
            return this;
        }

        public Builder setEnableCropper(boolean enableCropper) {
            pickOrTakeHelper.enableCropper = enableCropper;
            return this;
        }

        public Builder setEnableMultiSelect(boolean enableMultipleSelect) {
            pickOrTakeHelper.enableMultiSelect = enableMultipleSelect;
            return this;
        }

        public Builder setCropperAspectRatio(int width, int height) {
            pickOrTakeHelper.cropperAspectRatio = Pair.create(width, height);
            return this;
        }

        public Builder setCropShape(CropImageView.CropShape cropShape) {
            pickOrTakeHelper.cropShape = cropShape;
            return this;
        }

        /**
         * The callback belongs to the helper built here; a later build elsewhere does not replace it.
         */
        public PhotoPickOrTakeHelper build(OnResultHelper onResultHelper) {
            pickOrTakeHelper.helper = onResultHelper;
            return pickOrTakeHelper;
        }

    }


    public interface OnResultHelper {

        public void onSuccess(Result result);

        public void onFailure();

        public void onPermissionDenied(int requestCode);

        public void onNeverAskPermissionChecked(int requestCode);

    }


    public static class Result {
        private String imageName = "";
        private String imageExtension = "";
        private String encodedString = "";
        private Uri uri = null;

        @Override
        public String toString() {
            // Only the first 20 characters of the Base64 string are shown, so logging a Result
            // stays short.
            return "Result{" +
                    "imageName='" + imageName + '\'' +
                    ", imageExtension='" + imageExtension + '\'' +
                    ", encodedString='" + (encodedString.substring(0, Math.min(20, encodedString.length()))) + '\'' +
                    ", uri=" + uri +
                    '}';
        }

        public String getImageName() {
            return imageName;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public String getImageExtension() {
            return imageExtension;
        }

        public void setImageExtension(String imageExtension) {
            this.imageExtension = imageExtension;
        }

        public String getEncodedString() {
            return encodedString;
        }

        public void setEncodedString(String encodedString) {
            this.encodedString = encodedString;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }
    }
}
