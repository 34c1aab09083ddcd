/*
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper), which no
 * registry serves. Written for this project with only the members the app calls.
 *
 * The screenless activity that CropImage.ActivityBuilder.start(context, fragment) starts. It
 * makes the crop in onCreate and finishes at once: RESULT_OK with the cropped file's Uri, or
 * RESULT_CANCELED (with the reason as an extra) when the image cannot be read or written.
 * The app's manifest must declare it:
 *   <activity android:name="com.theartofdev.edmodo.cropper.CropImageActivity"
 *       android:exported="false" android:theme="@android:style/Theme.NoDisplay" />
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final String TAG = "CropImage";
    /** Longest side decoded; bigger images are sub-sampled while decoding. */
    private static final int MAX_DECODE_SIDE = 4096;
    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri source = request.getParcelableExtra(CropImage.EXTRA_SOURCE);
        try {
            if (source == null) throw new IOException("No image to crop");
            // The crop is made here at once, with no screen: the library's activity shows a crop
            // view and waits for the user to move the window and press its crop button. The shape
            // and button-title extras are never read, though the library uses them for the
            // window's overlay and its menu button.
            Uri cropped = crop(this, source,
                    request.getIntExtra(CropImage.EXTRA_ASPECT_X, 0),
                    request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0),
                    request.getFloatExtra(CropImage.EXTRA_PADDING_RATIO, 0f));
            Intent result = new Intent();
            result.setData(cropped);
            result.putExtra(CropImage.EXTRA_RESULT_URI, cropped);
            result.putExtra(CropImage.EXTRA_SOURCE, source);
            setResult(RESULT_OK, result);
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            Log.w(TAG, "Cannot crop " + source, e);
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_SOURCE, source);
            result.putExtra(CropImage.EXTRA_ERROR, String.valueOf(e.getMessage()));
            // A failed crop comes back as RESULT_CANCELED in this stub, unlike the library, which
            // reports an error with its own result code, 204
            // (CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE).
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }

    /** Decodes, turns upright, cuts the crop window and writes it; returns the file's Uri. */
    static Uri crop(Context context, Uri source, int aspectX, int aspectY, float paddingRatio)
            throws IOException {
        ContentResolver resolver = context.getContentResolver();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(resolver, source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not a readable image: " + source);
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > MAX_DECODE_SIDE) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(resolver, source)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap == null) throw new IOException("Cannot decode " + source);

        Matrix orientation = orientationMatrix(context, source);
        if (orientation != null) {
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    orientation, true);
            if (upright != bitmap) bitmap.recycle();
            bitmap = upright;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float padding = Math.max(0f, Math.min(paddingRatio, 0.49f));
        float areaLeft = width * padding;
        float areaTop = height * padding;
        float areaWidth = width - 2 * areaLeft;
        float areaHeight = height - 2 * areaTop;
        float cropWidth = areaWidth;
        float cropHeight = areaHeight;
        if (aspectX > 0 && aspectY > 0) {
            float ratio = (float) aspectX / aspectY;
            if (areaWidth / areaHeight > ratio) {
                cropWidth = areaHeight * ratio;
            } else {
                cropHeight = areaWidth / ratio;
            }
        }
        int w = Math.max(1, Math.round(cropWidth));
        int h = Math.max(1, Math.round(cropHeight));
        int x = Math.max(0, Math.min(width - w, Math.round(areaLeft + (areaWidth - cropWidth) / 2f)));
        int y = Math.max(0, Math.min(height - h, Math.round(areaTop + (areaHeight - cropHeight) / 2f)));

        Bitmap cropped = (x == 0 && y == 0 && w == width && h == height)
                ? bitmap : Bitmap.createBitmap(bitmap, x, y, w, h);

        File dir = new File(context.getCacheDir(), "cropped");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        File out = new File(dir, "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)) {
                throw new IOException("Cannot write " + out);
            }
        }
        if (cropped != bitmap) cropped.recycle();
        bitmap.recycle();
        return Uri.fromFile(out);
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) throw new FileNotFoundException("No stream for " + uri);
        return in;
    }

    /** The transform that turns the image upright by its EXIF orientation, or null. */
    private static Matrix orientationMatrix(Context context, Uri source) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            if (ContentResolver.SCHEME_FILE.equals(source.getScheme()) && source.getPath() != null) {
                orientation = new ExifInterface(source.getPath()).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } else if (Build.VERSION.SDK_INT >= 24) {
                try (InputStream in = context.getContentResolver().openInputStream(source)) {
                    if (in != null) {
                        orientation = new ExifInterface(in).getAttributeInt(
                                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "No EXIF orientation for " + source, e);
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            default:
                return null;
        }
        return matrix;
    }
}
