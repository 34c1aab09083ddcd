package sa.ixroro.winchprovider.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.InputFilter;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;

/**
 * Static helpers shared by the screens: dates and times, numbers, images and files, the keyboard,
 * app-local broadcasts and a few outside intents.
 *
 * Times from the backend (created_at, updated_at, expire_at, started_at, ...) are epoch seconds.
 * getTimestampLong() gives the same unit, so what the app writes (the chat's "timestamp") reads back
 * through timestampToDate/Time like backend data. Those two also accept epoch milliseconds: any value
 * from 10^11 up is taken as milliseconds (10^11 seconds would be the year 5138).
 *
 * Dates are formatted with Locale.ENGLISH, whatever the app's language, so that the strings of
 * getDateToday() and timestampToDate() can be compared and the backend gets ASCII digits.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * How a date is shown, e.g. "05/03/2024". getDateToday, getYesterdayDateString,
     * getDateToString and timestampToDate all use it, and changeFormatDate reads it.
     */
    private static final String DATE_PATTERN = "dd/MM/yyyy";
    /**
     * How the backend takes a date in the from/to filters, e.g. "2024-03-05".
     */
    private static final String BACKEND_DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "hh:mm a";

    /**
     * Epoch values from this one up are milliseconds, smaller ones seconds.
     */
    private static final long FIRST_MILLISECONDS_VALUE = 100_000_000_000L;

    /**
     * resizeBitmap scales images down so that their longer side is at most this many pixels.
     */
    private static final int MAX_IMAGE_SIDE = 1280;

    /**
     * setMaxPhoneDigit: a local number has at most 10 digits ("0501234567"), as
     * InputValidatorHelper.isValidLocalPhone accepts.
     */
    private static final int MAX_PHONE_DIGITS = 10;

    public static FirebaseDatabase getDatabase() {
        return FirebaseDatabase.getInstance();
    }

    /**
     * Signed in means an account is stored, the same test the splash screen makes.
     */
    public static boolean isLogin(Context context) {
        return context != null && SharedPreferenceManager.getInstance().getUser(context) != null;
    }

    /**
     * Starts the app again from its launcher activity in a new task, which clears the current
     * task, and finishes the given activity. The process keeps running, so static state stays;
     * the new activities pick up the stored settings (for example a new language) as they start.
     */
    public static void triggerRebirth(Activity activity) {
        if (activity == null) return;
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        ComponentName componentName = launchIntent != null ? launchIntent.getComponent() : null;
        if (componentName == null) {
            // No launcher entry could be resolved: restart the current activity instead.
            componentName = activity.getComponentName();
        }
        Intent restartIntent = Intent.makeRestartActivityTask(componentName);
        activity.startActivity(restartIntent);
        activity.finish();
    }

    /**
     * Now in epoch milliseconds, as text. It names uploaded files and keys chat messages, so two
     * messages sent within the same second still get different keys.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Now in epoch seconds, the backend's unit.
     */
    public static long getTimestampLong() {
        return System.currentTimeMillis() / 1000;
    }

    private static long toMillis(long timestamp) {
        return timestamp >= FIRST_MILLISECONDS_VALUE ? timestamp : timestamp * 1000;
    }

    private static SimpleDateFormat format(String pattern) {
        // A new formatter per call: SimpleDateFormat is not thread-safe, and some callers run on
        // background threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        return format;
    }

    /**
     * The date part of an epoch time, e.g. "05/03/2024". Null gives "".
     */
    public static String timestampToDate(Long timestamp) {
        if (timestamp == null) return "";
        return format(DATE_PATTERN).format(new Date(toMillis(timestamp)));
    }

    /**
     * The time of day of an epoch time, e.g. "09:41 PM". Null gives "".
     */
    public static String timestampToTime(Long timestamp) {
        if (timestamp == null) return "";
        return format(TIME_PATTERN).format(new Date(toMillis(timestamp)));
    }

    /**
     * Date and time of an epoch time, e.g. "05/03/2024 09:41 PM". Null gives "". The name has an
     * Arabic kasra (U+0650) between "Date" and "And", as its caller spells it.
     */
    public static String timestampToDateِAndTime(Long timestamp) {
        if (timestamp == null) return "";
        return timestampToDate(timestamp) + " " + timestampToTime(timestamp);
    }

    public static String getDateToday() {
        return format(DATE_PATTERN).format(new Date());
    }

    public static String getYesterdayDateString() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return format(DATE_PATTERN).format(calendar.getTime());
    }

    /**
     * A date as shown in the date filters, e.g. "05/03/2024". Null gives "".
     */
    public static String getDateToString(Date date) {
        if (date == null) return "";
        return format(DATE_PATTERN).format(date);
    }

    /**
     * Turns a shown date ("05/03/2024") into the backend's form ("2024-03-05"). A date already in
     * the backend's form comes back unchanged, null gives "", and anything else is returned trimmed.
     */
    public static String changeFormatDate(String date) {
        if (date == null) return "";
        String text = date.trim();
        if (text.isEmpty()) return "";
        try {
            return format(BACKEND_DATE_PATTERN).format(format(DATE_PATTERN).parse(text));
        } catch (ParseException notShownForm) {
            try {
                return format(BACKEND_DATE_PATTERN).format(format(BACKEND_DATE_PATTERN).parse(text));
            } catch (ParseException notBackendForm) {
                return text;
            }
        }
    }

    /**
     * How long ago an epoch time was, in the device's words, e.g. "5 minutes ago" or "2 days ago".
     * A time slightly ahead of the device clock counts as now. Null gives "".
     */
    public static String getTimeAgo(Context context, Long timestamp) {
        if (timestamp == null) return "";
        long now = System.currentTimeMillis();
        long time = Math.min(toMillis(timestamp), now);
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * A media position or length in milliseconds as "mm:ss", e.g. 75000 gives "01:15". Minutes are
     * not wrapped at the hour.
     */
    public static String millisecondsToString(int milliseconds) {
        long totalSeconds = Math.max(0, milliseconds) / 1000L;
        return String.format(Locale.ENGLISH, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * At most two decimals and no trailing zeros, with ASCII digits: 15.0 gives "15", 15.5 gives
     * "15.5" and 15.567 gives "15.57".
     */
    public static String prettyDouble(double value) {
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * Rounded half up to two decimals: 114.9999 gives 115.0 and 12.345 gives 12.35.
     */
    public static double twoDigitDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Saudi plate letters: each Arabic letter and the Latin letter written under it on the plate.
     */
    private static final String PLATE_ARABIC_LETTERS = "\u0627\u0628\u062D\u062F\u0631\u0633\u0635\u0637\u0639\u0642\u0643\u0644\u0645\u0646\u0647\u0648\u0649";
    private static final String PLATE_LATIN_LETTERS = "ABJDRSXTEGKLZNHUV";

    /**
     * Writes a plate in Latin letters and ASCII digits, keeping the order: each Arabic plate letter
     * becomes its Latin letter (for example "\u0627" gives "A", "\u062D" gives "J"), and Arabic-Indic
     * or other digits become 0-9. Letter forms that stand for the same plate letter (hamza alefs,
     * "\u064A" for "\u0649") are mapped too; the tatweel of "\u0647\u0640" is dropped.
     */
    public static String replacePlateNumberToEnglish(String plateNumber) {
        if (plateNumber == null) return null;
        StringBuilder result = new StringBuilder(plateNumber.length());
        for (int i = 0; i < plateNumber.length(); i++) {
            char c = plateNumber.charAt(i);
            if (c == '\u0640') continue; // tatweel
            if (c == '\u0623' || c == '\u0625' || c == '\u0622') c = '\u0627';
            if (c == '\u064A') c = '\u0649';
            int letter = PLATE_ARABIC_LETTERS.indexOf(c);
            if (letter >= 0) {
                result.append(PLATE_LATIN_LETTERS.charAt(letter));
            } else if (Character.isDigit(c)) {
                result.append((char) ('0' + Character.digit(c, 10)));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * The plate as the backend takes it: the plate's digits and then its letters, as the plate
     * picker builds it, with no spaces or other marks, ASCII digits and capital Latin letters; e.g.
     * " 1 2 3 4 a b j" gives "1234ABJ". Arabic letters still present are written in Latin as
     * replacePlateNumberToEnglish does. The Context is not needed for this.
     */
    public static String repairPlateNumberToBackEnd(Context context, String plateNumber) {
        if (plateNumber == null) return "";
        String latin = replacePlateNumberToEnglish(plateNumber);
        StringBuilder result = new StringBuilder(latin.length());
        for (int i = 0; i < latin.length(); i++) {
            char c = latin.charAt(i);
            if (c >= '0' && c <= '9') {
                result.append(c);
            } else if (Character.isLetter(c)) {
                result.append(Character.toUpperCase(c));
            }
        }
        return result.toString();
    }

    public static void setMaxPhoneDigit(EditText editText) {
        if (editText == null) return;
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter filter : editText.getFilters()) {
            if (!(filter instanceof InputFilter.LengthFilter)) filters.add(filter);
        }
        filters.add(new InputFilter.LengthFilter(MAX_PHONE_DIGITS));
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null || activity.getWindow() == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        hideKeyboardFrom(activity, view);
    }

    /**
     * Same as hideSoftKeyboard; also clears the focus, so the keyboard does not come back when the
     * window regains focus.
     */
    public static void hideVirtualKeyboard(Activity activity) {
        if (activity == null) return;
        hideSoftKeyboard(activity);
        View focused = activity.getCurrentFocus();
        if (focused != null) focused.clearFocus();
    }

    /**
     * For views inside a dialog, whose window is not the activity's.
     */
    public static void hideSoftKeyboardForDialog(View view) {
        if (view == null) return;
        hideKeyboardFrom(view.getContext(), view);
    }

    private static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A touch on any view of the tree that is not an EditText hides the keyboard. The touch is not
     * consumed, so clicks and scrolling still work. Existing touch listeners of those views are
     * replaced.
     */
    public static void setupUIForKeyBoard(View view, Activity activity) {
        if (view == null || activity == null) return;
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        hideSoftKeyboard(activity);
                    }
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUIForKeyBoard(group.getChildAt(i), activity);
            }
        }
    }

    /**
     * Registers the receiver on the given context for one action. From Android 13 it is registered
     * as not exported, so only this app can reach it; the send methods below address the app's own
     * package.
     */
    public static void registerBroadcast(Context context, BroadcastReceiver receiver, String action) {
        if (context == null || receiver == null || action == null) return;
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters from the given context, or else from its application context. A receiver that
     * is not registered is ignored.
     */
    public static void unRegisterBroadcast(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) return;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegisteredHere) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null && applicationContext != context) {
                try {
                    applicationContext.unregisterReceiver(receiver);
                } catch (IllegalArgumentException notRegistered) {
                    // Not registered at all: nothing to do.
                }
            }
        }
    }

    public static void sendBlankBroadcast(Context context, String action) {
        sendBlankBroadcastWithData(context, action, null);
    }

    /**
     * The bundle's entries become the intent's extras, so receivers read them with
     * getStringExtra, getParcelableExtra and so on.
     */
    public static void sendBlankBroadcastWithData(Context context, String action, Bundle data) {
        if (context == null || action == null) return;
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        if (data != null) intent.putExtras(data);
        context.sendBroadcast(intent);
    }

    private static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app for " + intent, e);
            return false;
        }
    }

    public static void openDialPad(Context context, String phone) {
        if (context == null || phone == null) return;
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone.trim(), null)));
    }

    /**
     * Opens a WhatsApp chat with the number (international form; spaces, "+" and a leading "00"
     * are dropped). The link opens WhatsApp when installed, else the browser.
     */
    public static void openWhatsApp(Context context, String phone) {
        if (context == null || phone == null) return;
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.startsWith("00")) digits = digits.substring(2);
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + digits)));
    }

    /**
     * This app's store page: the store app when there is one, else the web page.
     */
    public static void openMyApp(Context context) {
        if (context == null) return;
        String packageName = context.getPackageName();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!startActivity(context, market)) {
            startActivity(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The type of a file by the extension of its URL: "pdf" for a PDF, "image" for an image or a
     * URL without extension, otherwise the extension in lower case (e.g. "docx").
     */
    public static String getFileTypeFromUrl(String url) {
        if (url == null) return "image";
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash || dot == path.length() - 1) return "image";
        String extension = path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        if (extension.equals("pdf")) return "pdf";
        String mime = URLConnection.guessContentTypeFromName("file." + extension);
        if ((mime != null && mime.startsWith("image/"))
                || extension.matches("jpe?g|png|gif|webp|bmp|heic|heif")) {
            return "image";
        }
        return extension;
    }

    /**
     * A file path for an image Uri, or null when the Uri is not an image (callers then treat it as
     * a document). A file Uri gives its own path. A content Uri gives the media store's file when
     * that is readable, else a copy of the content in the app's cache.
     */
    public static String getPath(Uri uri) {
        if (uri == null) return null;
        Context context = MyApplication.getAppContext();
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            if (path == null || !isImage(context, uri, path)) return null;
            return path;
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) || context == null) return null;
        if (!isImage(context, uri, uri.getLastPathSegment())) return null;

        String mediaPath = queryMediaPath(context, uri);
        if (mediaPath != null && new File(mediaPath).canRead()) return mediaPath;
        return copyToCache(context, uri);
    }

    private static boolean isImage(Context context, Uri uri, String name) {
        String mime = null;
        if (context != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mime = context.getContentResolver().getType(uri);
        }
        if (mime == null && name != null) mime = URLConnection.guessContentTypeFromName(name);
        if (mime != null) return mime.startsWith("image/");
        // Unknown type: it is an image when it decodes as one.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = openStream(context, uri.toString())) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | SecurityException e) {
            return false;
        }
        return bounds.outWidth > 0 && bounds.outHeight > 0;
    }

    private static String queryMediaPath(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0) return cursor.getString(column);
            }
        } catch (RuntimeException e) {
            // Providers without a _data column may throw instead of leaving it out.
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (column >= 0) name = cursor.getString(column);
            }
        } catch (RuntimeException e) {
            // No display name: one is made up below.
        }
        if (name == null || name.isEmpty()) name = "image" + getTimestamp() + ".jpg";
        File directory = new File(context.getCacheDir(), "picked");
        if (!directory.isDirectory() && !directory.mkdirs()) return null;
        File file = new File(directory, getTimestamp() + "_" + new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            copy(in, out);
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Cannot copy " + uri, e);
            file.delete();
            return null;
        }
    }

    /**
     * Reads a plain path, or a "content:" / "file:" / "android.resource:" Uri string.
     */
    private static InputStream openStream(Context context, String path) throws IOException {
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            if (context == null) throw new IOException("No context to read " + path);
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) throw new IOException("Cannot open " + path);
            return in;
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme)) return new FileInputStream(uri.getPath());
        return new FileInputStream(path);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * The bytes of a file (a PDF, a voice note, ...) as they are. A path that cannot be read gives
     * an empty array, and the error is logged.
     */
    public static byte[] getFileDataFile(String path) {
        if (path == null || path.isEmpty()) return new byte[0];
        try (InputStream in = openStream(MyApplication.getAppContext(), path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Cannot read " + path, e);
            return new byte[0];
        }
    }

    /**
     * The image as PNG bytes. Null gives an empty array.
     */
    public static byte[] getFileDataFromPath(Bitmap bitmap) {
        if (bitmap == null) return new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The image file at the path as PNG bytes, at its own size. A file that does not decode as an
     * image is sent as its raw bytes.
     */
    public static byte[] getFileDataFromPath(String path) {
        if (path == null || path.isEmpty()) return new byte[0];
        Bitmap bitmap = null;
        try (InputStream in = openStream(MyApplication.getAppContext(), path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Cannot read " + path, e);
        }
        if (bitmap == null) return getFileDataFile(path);
        return getFileDataFromPath(bitmap);
    }

    /**
     * Decodes an image file scaled down so that its longer side is at most MAX_IMAGE_SIDE pixels,
     * keeping the aspect ratio (smaller images keep their size), and turned upright as its EXIF
     * orientation says. The path may also be a content or file Uri string. Null when the file
     * cannot be read as an image.
     */
    public static Bitmap resizeBitmap(String path) {
        if (path == null || path.isEmpty()) return null;
        Context context = MyApplication.getAppContext();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = openStream(context, path)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Cannot read " + path, e);
            return null;
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;

        // Decode at the largest power-of-two reduction that still leaves the longer side at least
        // MAX_IMAGE_SIDE, then scale the rest exactly.
        int longerSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        while (longerSide / (sampleSize * 2) >= MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded;
        try (InputStream in = openStream(context, path)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            Log.w(TAG, "Cannot decode " + path, e);
            return null;
        }
        if (decoded == null) return null;

        Matrix matrix = new Matrix();
        int decodedLonger = Math.max(decoded.getWidth(), decoded.getHeight());
        if (decodedLonger > MAX_IMAGE_SIDE) {
            float scale = MAX_IMAGE_SIDE / (float) decodedLonger;
            matrix.postScale(scale, scale);
        }
        int rotation = exifRotation(context, path);
        if (rotation != 0) matrix.postRotate(rotation);
        if (matrix.isIdentity()) return decoded;

        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        if (result != decoded) decoded.recycle();
        return result;
    }

    private static int exifRotation(Context context, String path) {
        try {
            ExifInterface exif;
            Uri uri = Uri.parse(path);
            if (uri.getScheme() == null) {
                exif = new ExifInterface(path);
            } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try (InputStream in = openStream(context, path)) {
                    exif = new ExifInterface(in);
                }
            } else {
                return 0;
            }
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            // No readable EXIF data: leave the image as it is.
            return 0;
        }
    }
}
