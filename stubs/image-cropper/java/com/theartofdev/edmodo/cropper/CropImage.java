/*
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper), which no
 * registry serves. Written for this project with only the members the app calls.
 *
 * There is no cropping screen to be had, so the crop is made without one: start(context,
 * fragment) starts CropImageActivity (a screenless activity of this stand-in, which the app's
 * manifest must declare) for request code 203. That activity decodes the image, turns it upright
 * by its EXIF orientation, cuts the crop window (the image less the padding ratio on each side,
 * narrowed to the centred region of the requested aspect ratio; the whole image when neither is
 * set), writes it as a JPEG into the cache directory and returns RESULT_OK with the file's Uri,
 * which getActivityResult(data).getUri() reads.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public final class CropImage {

    /** Request code under which the crop result comes back to the fragment. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE";
    static final String EXTRA_ASPECT_X = "com.theartofdev.edmodo.cropper.ASPECT_X";
    static final String EXTRA_ASPECT_Y = "com.theartofdev.edmodo.cropper.ASPECT_Y";
    static final String EXTRA_PADDING_RATIO = "com.theartofdev.edmodo.cropper.PADDING_RATIO";
    static final String EXTRA_SHAPE = "com.theartofdev.edmodo.cropper.SHAPE";
    static final String EXTRA_BUTTON_TITLE = "com.theartofdev.edmodo.cropper.BUTTON_TITLE";
    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";
    static final String EXTRA_ERROR = "com.theartofdev.edmodo.cropper.ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result carried by a 203 result Intent, or null when there is no Intent. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        Uri uri = data.getParcelableExtra(EXTRA_RESULT_URI);
        return new ActivityResult(uri);
    }

    /** Options of one crop, then start(context, fragment). */
    public static final class ActivityBuilder {

        private final Uri source;
        private CharSequence cropButtonTitle;
        private int aspectX;
        private int aspectY;
        private float paddingRatio;
        private CropImageView.CropShape shape = CropImageView.CropShape.RECTANGLE;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Kept with the request; with no screen there is no crop button to label. */
        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            this.cropButtonTitle = title;
            return this;
        }

        /** Width to height of the crop; both must be positive. */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) {
                throw new IllegalArgumentException("Aspect ratio values must be positive");
            }
            this.aspectX = aspectRatioX;
            this.aspectY = aspectRatioY;
            return this;
        }

        /** Share of the image's width (and height) left out on each side; 0 up to below 0.5. */
        public ActivityBuilder setInitialCropWindowPaddingRatio(float ratio) {
            if (ratio < 0 || ratio >= 0.5f) {
                throw new IllegalArgumentException("Padding ratio must be at least 0 and below 0.5");
            }
            this.paddingRatio = ratio;
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            this.shape = cropShape == null ? CropImageView.CropShape.RECTANGLE : cropShape;
            return this;
        }

        /** The Intent for CropImageActivity carrying these options. */
        Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_PADDING_RATIO, paddingRatio);
            intent.putExtra(EXTRA_SHAPE, shape.name());
            if (cropButtonTitle != null) intent.putExtra(EXTRA_BUTTON_TITLE, cropButtonTitle.toString());
            return intent;
        }

        /** Crops for the fragment; the result comes to its onActivityResult as 203. */
        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** What a crop gave: the cropped image's Uri (a file: Uri in the cache directory), or null. */
    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
