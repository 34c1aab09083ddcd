package sa.ixroro.winchprovider.Manger;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Applies the app's language (ar, en, hi or ur), stored as the backend language, to a context's
 * resources. Before a language is chosen the device's language is used when the app has it, else
 * Arabic.
 */
public class LocaleManager {
    private static final List<String> LANGUAGES = Arrays.asList("ar", "en", "hi", "ur");

    public static String getLanguage(Context context) {
        String language = SharedPreferenceManager.getInstance().getLanguageBe(context);
        return language.isEmpty() ? deviceLanguage() : language;
    }

    /**
     * Until the user picks a language, the app follows the device's.
     */
    public static void setDeviceDefaultLocale(Context context) {
        if (!SharedPreferenceManager.getInstance().isSelectedLang(context)) {
            updateResources(context, deviceLanguage());
        }
    }

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static Context setNewLocale(Context context, String language) {
        SharedPreferenceManager.getInstance().storeLanguageBE(context, language);
        return updateResources(context, language);
    }

    private static String deviceLanguage() {
        String language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        return LANGUAGES.contains(language) ? language : "ar";
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
