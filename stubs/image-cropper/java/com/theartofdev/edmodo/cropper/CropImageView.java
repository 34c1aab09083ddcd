/*
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper), which no
 * registry serves. Written for this project with only the members the app calls.
 *
 * The app uses nothing of the cropping view but the shape of its crop window, so this class is
 * only the holder of that enum; there is no cropping screen in the stand-in (see CropImage).
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    /**
     * Shape of the crop window. The written image is always the rectangle of the window: for
     * OVAL that is the oval's bounding box (a JPEG has no transparency to cut the corners with).
     */
    public enum CropShape {
        RECTANGLE,
        OVAL
    }
}
