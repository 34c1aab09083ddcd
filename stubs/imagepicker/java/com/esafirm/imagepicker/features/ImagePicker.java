/*
 * Stand-in for esafirm's ImagePicker library (com.github.esafirm.android-image-picker:imagepicker,
 * 2.x API), which no registry serves. Written for this project with only the members the app
 * calls.
 *
 * There is no picker screen of its own: create(fragment)...start() opens Android's own document
 * picker (ACTION_GET_CONTENT for image/*, several at once allowed; ACTION_PICK when nothing
 * answers that), and cameraOnly().start(fragment) opens the camera (ACTION_IMAGE_CAPTURE) writing
 * into a file under the app's external pictures directory, shared through the app's FileProvider.
 * Both come back to the fragment's onActivityResult under REQUEST_CODE (553). getImages(data)
 * then turns the result into real files: picked content: Uris are copied into the app's cache
 * directory, and a photo is the file the camera wrote.
 */
package com.esafirm.imagepicker.features;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ImagePicker {

    /** Request code of both the picker and the camera; the app hard-codes this value too. */
    public static final int REQUEST_CODE = 553;

    /** The FileProvider the app declares (res/xml/file_paths.xml lists its roots). */
    static final String FILE_PROVIDER_AUTHORITY = "sa.ixroro.winchprovider.android.fileprovider";

    private static final String TAG = "ImagePicker";
    private static final String CACHE_SUBDIR = "imagepicker";

    /** Kept from the last start so getImages(Intent), which gets no Context, can read Uris. */
    private static Context appContext;
    /** The file the last camera start asked the camera to write; null after a picker start. */
    private static File pendingCameraFile;

    private final Fragment fragment;
    private boolean folderMode;
    private int theme;
    private String toolbarFolderTitle;
    private String toolbarImageTitle;

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker create(Fragment fragment) {
        remember(fragment.getContext());
        return new ImagePicker(fragment);
    }

    /**
     * Kept for the caller's chain. The system picker shows its own folders (albums) on its own,
     * so there is nothing to switch.
     */
    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    /** Kept for the caller's chain; another app's picker screen cannot take this app's theme. */
    public ImagePicker theme(int theme) {
        this.theme = theme;
        return this;
    }

    public ImagePicker toolbarFolderTitle(String title) {
        this.toolbarFolderTitle = title;
        return this;
    }

    /** Passed to the picker as its title (Intent.EXTRA_TITLE); pickers may show it. */
    public ImagePicker toolbarImageTitle(String title) {
        this.toolbarImageTitle = title;
        return this;
    }

    /** Opens Android's picker; the result comes to the fragment's onActivityResult as 553. */
    public void start() {
        Context context = fragment.requireContext();
        remember(context);
        pendingCameraFile = null;

        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
        getContent.setType("image/*");
        getContent.addCategory(Intent.CATEGORY_OPENABLE);
        getContent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (toolbarImageTitle != null) getContent.putExtra(Intent.EXTRA_TITLE, toolbarImageTitle);
        try {
            fragment.startActivityForResult(getContent, REQUEST_CODE);
            return;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app answers ACTION_GET_CONTENT for images; trying ACTION_PICK", e);
        }

        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            fragment.startActivityForResult(pick, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app can pick images", e);
            Toast.makeText(context, "No app to pick images with", Toast.LENGTH_SHORT).show();
        }
    }

    public static CameraOnly cameraOnly() {
        return new CameraOnly();
    }

    /** True for this stand-in's request code with RESULT_OK (data may be null after a photo). */
    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK;
    }

    /**
     * The images of a 553 result, as a new mutable list. A photo from cameraOnly() is the file the
     * camera wrote (or, when a camera app only returned a thumbnail, that thumbnail saved there).
     * Picked images (data.getData() and data.getClipData()) are copied into the cache directory,
     * so each getPath() is a real file; file: Uris are used where they are.
     */
    public static List<Image> getImages(Intent data) {
        ArrayList<Image> images = new ArrayList<>();

        File camera = pendingCameraFile;
        if (camera != null) {
            if (!(camera.isFile() && camera.length() > 0)) saveThumbnail(data, camera);
            if (camera.isFile() && camera.length() > 0) {
                pendingCameraFile = null;
                images.add(new Image(camera.getName(), camera.getAbsolutePath()));
                return images;
            }
        }
        if (data == null) return images;

        Set<Uri> uris = new LinkedHashSet<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) uris.add(uri);
            }
        }
        if (data.getData() != null) uris.add(data.getData());

        int index = 0;
        for (Uri uri : uris) {
            Image image = toImage(uri, index++);
            if (image != null) images.add(image);
        }
        return images;
    }

    // ---------------------------------------------------------------------------------------

    private static void remember(Context context) {
        if (context != null) appContext = context.getApplicationContext();
    }

    private static Image toImage(Uri uri, int index) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            File file = new File(uri.getPath());
            if (file.isFile()) return new Image(file.getName(), file.getAbsolutePath());
            Log.w(TAG, "Picked file does not exist: " + uri);
            return null;
        }
        Context context = appContext;
        if (context == null) {
            Log.w(TAG, "No context to read " + uri + " with; was the picker started?");
            return null;
        }
        String name = displayName(context, uri);
        File dir = new File(context.getCacheDir(), CACHE_SUBDIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "Cannot create " + dir);
            return null;
        }
        File copy = new File(dir, System.currentTimeMillis() + "_" + index + "_" + safeFileName(name));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new FileNotFoundException("No stream for " + uri);
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Cannot copy " + uri, e);
            copy.delete();
            return null;
        }
        if (copy.length() == 0) {
            Log.w(TAG, "Picked image is empty: " + uri);
            copy.delete();
            return null;
        }
        return new Image(name, copy.getAbsolutePath());
    }

    /** OpenableColumns.DISPLAY_NAME when the provider tells it, else the Uri's last segment. */
    private static String displayName(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(
                uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (column >= 0) name = cursor.getString(column);
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "No display name for " + uri, e);
        }
        if (name == null || name.trim().isEmpty()) name = uri.getLastPathSegment();
        if (name == null || name.trim().isEmpty()) name = "image_" + System.currentTimeMillis();
        if (!name.contains(".")) {
            String type = null;
            try {
                type = context.getContentResolver().getType(uri);
            } catch (RuntimeException ignored) {
            }
            String extension = type == null ? null
                    : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            name = name + "." + (extension != null ? extension : "jpg");
        }
        return name;
    }

    private static String safeFileName(String name) {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        return safe.length() > 100 ? safe.substring(safe.length() - 100) : safe;
    }

    /** Some camera apps ignore EXTRA_OUTPUT and return only a small bitmap as the "data" extra. */
    private static void saveThumbnail(Intent data, File target) {
        if (data == null) return;
        Bundle extras = data.getExtras();
        Object thumbnail = extras == null ? null : extras.get("data");
        if (!(thumbnail instanceof Bitmap)) return;
        try (OutputStream out = new FileOutputStream(target)) {
            ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.w(TAG, "Cannot save the camera's thumbnail", e);
        }
    }

    static void launchCamera(Fragment fragment) {
        Context context = fragment.requireContext();
        remember(context);

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(context.getCacheDir(), "camera");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "Cannot create " + dir);
            Toast.makeText(context, "Cannot save a photo", Toast.LENGTH_SHORT).show();
            return;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "IMG_" + stamp + ".jpg");

        Uri output;
        try {
            output = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "The FileProvider does not cover " + file, e);
            Toast.makeText(context, "Cannot save a photo", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
        capture.setClipData(ClipData.newRawUri("output", output));
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        pendingCameraFile = file;
        try {
            fragment.startActivityForResult(capture, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            pendingCameraFile = null;
            Log.w(TAG, "No camera app", e);
            Toast.makeText(context, "No camera app", Toast.LENGTH_SHORT).show();
        }
    }

    /** An app that declares CAMERA must hold it before ACTION_IMAGE_CAPTURE may be started. */
    static boolean needsCameraPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) return false;
            for (String permission : info.requestedPermissions) {
                if (Manifest.permission.CAMERA.equals(permission)) return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /** What cameraOnly() returns. */
    public static class CameraOnly {

        CameraOnly() {
        }

        /**
         * Opens the camera for the fragment; the photo comes to its onActivityResult as 553. When
         * the CAMERA permission is still missing it is asked for first, and the camera opens once
         * it is granted.
         */
        public void start(Fragment fragment) {
            Context context = fragment.requireContext();
            remember(context);
            if (needsCameraPermission(context)) {
                CameraPermissionFragment.request(fragment);
            } else {
                launchCamera(fragment);
            }
        }
    }

    /**
     * A screenless child fragment that asks for the CAMERA permission and, once it is granted,
     * opens the camera for its parent, so the photo still goes to the parent's onActivityResult.
     */
    public static final class CameraPermissionFragment extends Fragment {

        static final String FRAGMENT_TAG = "com.esafirm.imagepicker.camera_permission";
        private static final int PERMISSION_REQUEST = 554;

        public CameraPermissionFragment() {
        }

        static void request(Fragment parent) {
            FragmentManager manager = parent.getChildFragmentManager();
            Fragment existing = manager.findFragmentByTag(FRAGMENT_TAG);
            CameraPermissionFragment helper;
            if (existing instanceof CameraPermissionFragment) {
                helper = (CameraPermissionFragment) existing;
            } else {
                helper = new CameraPermissionFragment();
                try {
                    manager.beginTransaction().add(helper, FRAGMENT_TAG).commitNow();
                } catch (IllegalStateException e) {
                    manager.beginTransaction().add(helper, FRAGMENT_TAG).commitNowAllowingStateLoss();
                }
            }
            helper.requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode != PERMISSION_REQUEST) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            boolean granted = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Fragment parent = getParentFragment();
            if (isAdded()) getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (granted && parent != null && parent.isAdded()) {
                launchCamera(parent);
            } else if (!granted && getContext() != null) {
                Toast.makeText(getContext(), "The camera permission is needed to take a photo",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
