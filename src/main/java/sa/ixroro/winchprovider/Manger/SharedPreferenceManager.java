/*
 * Keeps the provider app's local state in one private SharedPreferences file: user and employee
 * models, access tokens, the service list, configs, language and launch flags, location and more,
 * mostly as JSON through GsonWrapper. A lazily created singleton writes either through the private
 * save overloads, which use apply, or through editors it commits directly, and reads through
 * getString and getBoolean. A static Cache keeps tokens, the service list and the location in
 * memory. Getters fill it on first read, store methods update or clear it, and clearAllPreferences
 * replaces it. The encrypted helpers pass keys and values through EncryptDecryptData.
 */
package sa.ixroro.winchprovider.Manger;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.AppVersionModel;
import sa.ixroro.winchprovider.Model.ConfigsModel;
import sa.ixroro.winchprovider.Model.LocalSettings;
import sa.ixroro.winchprovider.Model.ServiceModel;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Model.WithdrawRequest;

public class SharedPreferenceManager {

    /**
     * File name given to Context.getSharedPreferences; changing it points every read and write at
     * a different, initially empty file.
     */
    public static final String SHARED_PREFERENCE_KEY = "WinchProviderSharedPreferenceKey";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SharedPreferenceManager instance;
    private final EncryptDecryptData encryptDecryptData;

    /**
     * Static, so every instance shares it; clearAllPreferences swaps in a fresh Cache rather than
     * clearing its fields.
     */
    private static Cache cache = new Cache();

    public static SharedPreferenceManager getInstance() {
        if (instance == null) {
            instance = new SharedPreferenceManager(EncryptDecryptData.getInstance());
        }
        return instance;
    }

    /**
     * Package-private, so code in this package can supply its own EncryptDecryptData, while
     * getInstance passes EncryptDecryptData.getInstance().
     */
    SharedPreferenceManager(EncryptDecryptData encryptDecryptData) {
        this.encryptDecryptData = encryptDecryptData;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's uid.
        return context.getSharedPreferences(SHARED_PREFERENCE_KEY,Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCE_KEY,Context.MODE_PRIVATE).edit();
    }

    /**
     * The write itself happens in save, which opens its own editor and applies it; the editor
     * committed here carries no pending changes.
     */
    public void storeSettings(Context context,LocalSettings settings) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        save(context,Keys.LOCAL_SETTINGS,GsonWrapper.toJson(settings));
        editor.commit();
    }

    /**
     * Falls back to a new LocalSettings when nothing is stored, so callers never get null.
     */
    public LocalSettings getSettings(Context context) {
        String json = getString(context ,Keys.LOCAL_SETTINGS);
        if (json != null) {
            return GsonWrapper.fromJson(json, LocalSettings.class);
        } else {
            return new LocalSettings();
        }
    }

    public void clearAllPreferences(Context context) {
        // Reset first so tokens, service list and location are not served from memory after the
        // wipe.
        cache = new Cache();

        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);

        // Language, services and configs survive the wipe
        String langBe = getString(context,Keys.LANG_BE, "ar");
        // Read before clear() so these values can be written back in the same edit.
        String service = getString(context,Keys.SERVICE);
        String configs = getString(context,Keys.CONFIGS);

        // SharedPreferences applies clear() before the puts in the same editor regardless of call
        // order, so the restored values survive; a null service or configs passed to putString
        // removes that key instead.
        editor.clear();

        editor.putString(Keys.LANG_BE,langBe);
        editor.putString(Keys.SERVICE,service);
        editor.putString(Keys.CONFIGS,configs);
        // Marks the app as already launched and the language as chosen, so isFirstTime returns
        // false and isSelectedLang true after a logout-style wipe.
        editor.putBoolean(Keys.APP_LAUNCH_ME,false);
        editor.putBoolean(Keys.IS_SELECTED_LANG,true);

        editor.commit();
    }

    public void storeUser(Context context,User user) {
        // The employee model is written only when the user carries employee data and no employee
        // is stored yet or the stored one has the same id. Example: stored employee id 5 and
        // incoming user id 7 leaves the employee untouched, while USER_MODEL is still overwritten
        // below. Each getEmployee call here parses the stored JSON again.
        if (user.getEmployee_Data() != null && (getEmployee(context) == null || (getEmployee(context)!= null && getEmployee(context).getId()==user.getId()))){
            storeEmployee(context, user);
            if(user.getToken() != null)
                storeEmpolyeeAccessToken(context, user.getToken());
        }
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        save(context,Keys.USER_MODEL,GsonWrapper.toJson(user));
        editor.commit();
        // Stores the token under USER_ACCESS_TOKEN and in the cache; a null token leaves the
        // previous one in place.
        if(user.getToken() != null)
            storeUserAccessToken(context, user.getToken());
    }

    /**
     * Returns null when no user has been stored, for example after clearAllPreferences.
     */
    public User getUser(Context context) {
        String json = getString(context,Keys.USER_MODEL);
        if (json != null) {
            return GsonWrapper.fromJson(json, User.class);
        } else {
            return null;
        }
    }
    /**
     * Writes EMPLOYEE_MODEL unconditionally, unlike storeUser, and also records the employee token
     * when present.
     */
    public void storeEmployee(Context context,User user) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        save(context,Keys.EMPLOYEE_MODEL,GsonWrapper.toJson(user));
        editor.commit();
        if(user.getToken() != null)
            storeEmpolyeeAccessToken(context, user.getToken());
    }
    public User getEmployee(Context context) {
        String json = getString(context, Keys.EMPLOYEE_MODEL);
        if (json != null) {
            return GsonWrapper.fromJson(json, User.class);
        } else {
            return null;
        }
    }

    /**
     * Updates the cache together with the preference so the next getter call skips the disk read.
     */
    public void storeUserAccessToken(Context context,String userAccessToken) {
        save(context,Keys.USER_ACCESS_TOKEN,userAccessToken);
        cache.userAccessToken = userAccessToken;
    }

    /**
     * Reads the preference only while the cache is empty; if the key is absent the cache stays
     * null and each call reads again.
     */
    public String getUserAccessToken(Context context) {
        if (cache.userAccessToken == null) {
            cache.userAccessToken = getString(context,Keys.USER_ACCESS_TOKEN);
        }
        return cache.userAccessToken;
    }
    /**
     * Same pattern as storeUserAccessToken, but for EMPLOYEE_ACCESS_TOKEN and
     * cache.employeeAccessToken.
     */
    public void storeEmpolyeeAccessToken(Context context,String userAccessToken) {
        save(context,Keys.EMPLOYEE_ACCESS_TOKEN,userAccessToken);
        cache.employeeAccessToken = userAccessToken;
    }

    public String getEmployeeAccessToken(Context context) {
        if (cache.employeeAccessToken == null) {
            cache.employeeAccessToken = getString(context,Keys.EMPLOYEE_ACCESS_TOKEN);
        }
        return cache.employeeAccessToken;
    }
    /**
     * Stored as JSON and cached as the object passed in.
     */
    public void storeCurrentLocation(Context context,LatLng currentLocation) {
        save(context,Keys.CURRENT_LOCATION, GsonWrapper.toJson(currentLocation));
        cache.currentLocation = currentLocation;
    }

    /**
     * Parses the stored JSON only while the cache is empty, then returns the cached LatLng on
     * later calls.
     */
    public LatLng getCurrentLocation(Context context) {
        if (cache.currentLocation == null) {
            cache.currentLocation = GsonWrapper.fromJson(getString(context,Keys.CURRENT_LOCATION),LatLng.class);
        }
        return cache.currentLocation;
    }

    /**
     * Both the key and the value are transformed, so getEncryptedString and removeEncrypted must
     * pass the key through the same encryptKey to find the entry.
     */
    private void saveEncrypted(Context context,String key, String value) {
        save(context,encryptKey(key, context),encrypt(value));
    }

    /**
     * apply updates the in-memory map at once and writes to disk asynchronously; each overload
     * opens its own editor, so a single save never mixes with other pending edits.
     */
    private void save(Context context,String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        editor.putString(key, value);
        editor.apply();
    }

    private void save(Context context,String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        editor.putInt(key, value);
        editor.apply();
    }

    private void save(Context context,String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void save(Context context,String key, long value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Looks up the transformed key and decrypts only when a value exists; absent keys return null
     * without calling decrypt.
     */
    private String getEncryptedString(Context context, String key) {
        String value = getString(context,encryptKey(key, context));
        if (value != null) {
            return decrypt(value);
        } else {
            return null;
        }
    }

    private String getString(Context context, String key) {
        return getString(context,key, null);
    }

    private String getString(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    private int getInt(Context context, String key, int defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    private boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    private void removeEncrypted(Context context, String key) {
        remove(context,encryptKey(key, context));
    }

    private void remove(Context context, String key) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        editor.remove(key);
        editor.apply();
    }

    private String encrypt(String value) {
        return encryptDecryptData.getStringEncrypted(value);
    }

    private String decrypt(String key) {
        return encryptDecryptData.getStringDecrypted(key);
    }

    /**
     * Delegates to EncryptDecryptData.encryptKey; the context argument is not used in the
     * transform.
     */
    private String encryptKey(String key, Context context) {
        return encryptDecryptData.encryptKey(key);
    }

    /**
     * Writes the preference and drops cache.service, so the next getService parses the new list.
     */
    public void storeService(Context context,String service) {
        save(context,Keys.SERVICE,service);
        cache.service = null;
    }

    /**
     * The TypeToken supplies the generic List<ServiceModel> type that a plain class literal
     * cannot. The result stays cached until storeService or clearAllPreferences resets it.
     */
    public List<ServiceModel> getService(Context context) {
        if (cache.service == null) {
            cache.service = GsonWrapper.fromJson(getString(context,Keys.SERVICE),new TypeToken<List<ServiceModel>>() {}.getType());
        }
        return cache.service;
    }

    public void storeAppVersion(Context context,String appVersion){
        save(context,Keys.VERSION_MODEL,appVersion);
    }

    public AppVersionModel getAppVersion(Context context){
        // Passes an empty string as the default, where the other JSON getters pass null.
        return GsonWrapper.fromJson(getString(context,Keys.VERSION_MODEL,""), AppVersionModel.class);
    }

    /**
     * Unlike storeService there is no cache here; getConfigs parses the stored JSON on every call.
     */
    public void storeConfigs(Context context,String configs) {
        save(context,Keys.CONFIGS,configs);
    }

    public ConfigsModel getConfigs(Context context) {
        return GsonWrapper.fromJson(getString(context,Keys.CONFIGS), ConfigsModel.class);
    }

    public void storeWithdrawDetails(Context context,String withdrawDetails) {
        save(context,Keys.WITHDRAW_DETAILS,withdrawDetails);
    }

    /**
     * Parses on every call; nothing about withdraw details is cached.
     */
    public WithdrawRequest getWithdrawDetails(Context context) {
        return GsonWrapper.fromJson(getString(context,Keys.WITHDRAW_DETAILS), WithdrawRequest.class);
    }

    /**
     * Uses commit, so the language is written to disk before the method returns.
     */
    public void storeLanguageBE(Context context, String languageBe) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        editor.putString(Keys.LANG_BE,languageBe);
        editor.commit();
    }

    public String getLanguageBe(Context context) {
        // Returns an empty string when no language is stored; the overload below lets the caller
        // choose the fallback.
        return getString(context,Keys.LANG_BE,"");
    }

    public String getLanguageBe(Context context, String defaultValue) {
        return getString(context,Keys.LANG_BE,defaultValue);
    }

    /**
     * Defaults to true, so a fresh install reports a first launch until setFirstTime or
     * clearAllPreferences writes false.
     */
    public boolean isFirstTime(Context context) {
        return getInstance().getBoolean(context,Keys.APP_LAUNCH_ME,true);
    }

    public void setFirstTime(Context context, Boolean firstTime) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        editor.putBoolean(Keys.APP_LAUNCH_ME,firstTime);
        editor.commit();
    }

    /**
     * Defaults to false until setSelectedLang or clearAllPreferences stores true.
     */
    public boolean isSelectedLang(Context context) {
        return getInstance().getBoolean(context,Keys.IS_SELECTED_LANG,false);
    }

    public void setSelectedLang(Context context, Boolean selectedLang) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        editor.putBoolean(Keys.IS_SELECTED_LANG,selectedLang);
        editor.commit();
    }

    public void storeCodeInvitation(Context context,String codeInvitation) {
        save(context,Keys.CODE_INVITATION,codeInvitation);
    }

    public String getCodeInvitation(Context context) {
        return getString(context,Keys.CODE_INVITATION);
    }

    /**
     * Preference key names; changing a value leaves data saved under the old name unreachable by
     * this class.
     */
    private static class Keys {
        public static final String LANG_BE = "lang_be";
        public static final String APP_LAUNCH_ME = "App_launch_me";
        public static final String IS_SELECTED_LANG = "IS_SELECTED_LANG";

        public static final String VERSION_MODEL = "VERSION_MODEL";

        public static final String USER_ACCESS_TOKEN = "USER_ACCESS_TOKEN";
        public static final String EMPLOYEE_ACCESS_TOKEN = "EMPLOYEE_ACCESS_TOKEN";
        public static final String USER_MODEL = "USER_MODEL";
        public static final String EMPLOYEE_MODEL = "EMPLOYEE_MODEL";
        public static final String CODE_INVITATION = "CODE_INVITATION";
        public static final String SERVICE = "SERVICE";
        public static final String CONFIGS = "CONFIGS";
        public static final String WITHDRAW_DETAILS = "WITHDRAW_DETAILS";
        public static final String LOCAL_SETTINGS = "LOCAL_SETTINGS";
        public static final String SERVICE_PROVIDER_DATA = "SERVICE_PROVIDER_DATA";
        public static final String S_P_DATA_LAST_UPDATED = "S_P_DATA_LAST_UPDATED";
        public static final String DOLLAR_RATE = "DOLLAR_RATE";
        public static final String USERCREDIT_KEY = "USER_CREDIT_FLOAT";
        public static final String ALL_PAYMENT_OPTIONS = "PAYMENT_OPTIONS_ALL";
        public static final String LAST_APPDATA_CALL_TIME = "LAST_APPDATA_CALL_TIME";
        public static final String NEW_USER_MODEL = "NEW_USER_MODEL";
        public static final String NETWORK_CALL_UPDATED = "NETWORK_CALL_UPDATED";
        public static final String BOOKING_STATE_DATA = "BOOKING_STATE_DATA";
        public static final String REPEAT_DAYS_KEY = "REPEAT_DAYS";
        public static final String IS_REPEAT_KEY = "IS_REPEAT";
        public static final String LAST_PROMPT_TIME_KEY = "PROMPT_KEY";
        public static final String TRACK_MIXPANEL = "TRACK_MIXPANEL";
        public static final String ADJUST_TOKEN = "ADJUST_TOKEN";
        public static final String PROMO_CODE = "PROMO_CODE";
        public static final String CURRENT_LOCATION = "CURRENT_LOCATION";
        public static final String MY_LOCATIONS_DIRTY_KEY = "MY_LOCATIONS_DIRTY_KEY";
        public static final String SERVICE_AREA_PRICING_2 = "SERVICE_AREA_PRICING_2";
        public static final String SERVICE_AREA_RATING_REASONS = "SERVICE_AREA_RATING_REASONS";
        public static final String SERVICE_AREA_NOTES = "SERVICE_AREA_NOTES";
        public static final String SERVICE_AREA_CONFIG_TIME = "SERVICE_AREA_CONFIG_TIME";
        public static final String SERVICE_AREA_CONFIG_TIME_NOTES = "SERVICE_AREA_CONFIG_TIME_NOTES";
        public static final String SERVICE_AREA_PREF_CAR = "SERVICE_AREA_PREF_CAR_";
        public static final String SERVICE_AREA_PAYMENT_OPTIONS = "SERVICE_AREA_PAYMENTS";
        public static final String USER_ID = "USER_ID";
    }

    /**
     * In-memory copies of selected preferences; a null field means not read yet.
     */
    private  static class Cache {
        String userAccessToken;
        String employeeAccessToken;
        List<ServiceModel> service;
        LatLng currentLocation;
    }
}
