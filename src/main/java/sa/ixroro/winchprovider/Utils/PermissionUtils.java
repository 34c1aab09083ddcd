package sa.ixroro.winchprovider.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests.
 *
 * The storage permissions lost their meaning in newer Android versions: from Android 11
 * WRITE_EXTERNAL_STORAGE gives nothing (the app writes its own folders without it, and the picker
 * and camera hand over their files), and from Android 13 READ_EXTERNAL_STORAGE is never granted.
 * There they count as held, and they are left out of requests, so the screens that check them
 * carry on.
 */
public class PermissionUtils {

    /**
     * Runtime permissions exist from Android 6.
     */
    public static boolean useRunTimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * From Android 11, access to all files is the separate "all files access" permission rather
     * than the storage permissions.
     */
    public static boolean needAllMediaAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) return false;
        if (!useRunTimePermissions() || isImplied(permission)) return true;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the app has all files access (always true before Android 11, where the storage
     * permissions cover it). When it has not, and the app's manifest asks for
     * MANAGE_EXTERNAL_STORAGE, the settings screen that grants it is opened for a result with the
     * request code.
     */
    public static boolean hasManageExternalStoragePermission(Activity activity, int requestCode) {
        if (!needAllMediaAccess()) return true;
        if (Environment.isExternalStorageManager()) return true;
        if (activity != null && declaresPermission(activity, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.fromParts("package", activity.getPackageName(), null));
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode);
            }
        }
        return false;
    }

    /**
     * Asks, through the fragment, for those of the permissions that are not held yet; the answer
     * comes to the fragment's onRequestPermissionsResult with the request code. When all are held
     * nothing is asked and no answer comes, so a caller that asks again from its result handler
     * cannot loop.
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        if (fragment == null || permissions == null || !useRunTimePermissions()) return;
        Context context = fragment.getContext();
        if (context == null) return;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission) && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    private static boolean isImplied(String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        }
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        }
        return false;
    }

    private static boolean declaresPermission(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) return false;
            for (String requested : info.requestedPermissions) {
                if (permission.equals(requested)) return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always there.
        }
        return false;
    }
}
