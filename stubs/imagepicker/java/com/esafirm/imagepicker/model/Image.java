/*
 * Stand-in for esafirm's ImagePicker library (com.github.esafirm.android-image-picker:imagepicker,
 * 2.x API), which no registry serves. Written for this project with only the members the app
 * calls.
 *
 * One picked or captured image: its display name and the path of a real, readable file.
 */
package com.esafirm.imagepicker.model;

public class Image {

    private final String name;
    private final String path;

    public Image(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /** The image's display name (the original name for a picked image, the file name for a photo). */
    public String getName() {
        return name;
    }

    /** Absolute path of a file holding the image's bytes. */
    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "Image{" + name + " @ " + path + "}";
    }
}
