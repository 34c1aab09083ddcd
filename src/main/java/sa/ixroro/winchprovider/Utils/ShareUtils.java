package sa.ixroro.winchprovider.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Sharing a text through other apps with plain intents: the system share sheet, or a given app
 * when it is installed, or the site's share page.
 */
public class ShareUtils {

    private static final String TAG = "ShareUtils";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    /**
     * The system share sheet with the text.
     */
    public static void invokeShare(Activity activity, String text) {
        if (activity == null) return;
        start(activity, Intent.createChooser(textIntent(text), null));
    }

    /**
     * Facebook takes no text from other apps' links, only a link: with the Facebook app the text
     * is shared to it, otherwise Facebook's share page opens with the link (the given one, or the
     * first link in the text). Without any link the share sheet opens.
     */
    public static void shareFacebook(Activity activity, String text, String url) {
        if (activity == null) return;
        if (isInstalled(activity, FACEBOOK_PACKAGE)) {
            Intent intent = textIntent(text);
            intent.setPackage(FACEBOOK_PACKAGE);
            if (start(activity, intent)) return;
        }
        String link = isEmpty(url) ? firstLink(text) : url;
        if (link == null) {
            invokeShare(activity, text);
            return;
        }
        Uri page = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
                .appendQueryParameter("u", link)
                .build();
        start(activity, Intent.createChooser(new Intent(Intent.ACTION_VIEW, page), null));
    }

    /**
     * The text to the Instagram app when installed, else the share sheet.
     */
    public static void shareInstagram(Activity activity, String text) {
        if (activity == null) return;
        if (isInstalled(activity, INSTAGRAM_PACKAGE)) {
            Intent intent = textIntent(text);
            intent.setPackage(INSTAGRAM_PACKAGE);
            if (start(activity, intent)) return;
        }
        invokeShare(activity, text);
    }

    /**
     * Twitter's compose page with the text and, when given, the link, the account to credit
     * ("via", without "@") and comma-separated hashtags (without "#"). It opens in the Twitter app
     * or the browser.
     */
    public static void shareTwitter(Activity activity, String text, String url, String via, String hashtags) {
        if (activity == null) return;
        Uri.Builder page = Uri.parse("https://twitter.com/intent/tweet").buildUpon();
        if (!isEmpty(text)) page.appendQueryParameter("text", text);
        if (!isEmpty(url)) page.appendQueryParameter("url", url);
        if (!isEmpty(via)) page.appendQueryParameter("via", via);
        if (!isEmpty(hashtags)) page.appendQueryParameter("hashtags", hashtags);
        start(activity, Intent.createChooser(new Intent(Intent.ACTION_VIEW, page.build()), null));
    }

    private static Intent textIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        return intent;
    }

    private static boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app for " + intent, e);
            return false;
        }
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String firstLink(String text) {
        if (text == null) return null;
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
