/*
 * Supplies one shared Gson, built on first use, that reads Date fields from JSON numbers taken as
 * milliseconds since the epoch and allows NaN and Infinity when serializing. Every static helper
 * routes through that instance. The safeFromJson variants catch any exception, print it and return
 * null, and they also return null for null input. toList returns null for null input but lets
 * parse errors propagate.
 */
package sa.ixroro.winchprovider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class GsonWrapper implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        // The element must be a JSON primitive: an object or array here throws, and a value of
        // 1500 becomes a Date 1.5 seconds after the epoch.
        return new Date(json.getAsJsonPrimitive().getAsLong());

    }

    /**
     * Stays null until the first getInstance call and is then reused for the life of the process.
     */
    private static Gson gsonInstance;
    private static Object mutex = new Object();

    public static Gson getInstance() {
        if (gsonInstance == null) {
            synchronized (mutex) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building an instance.
                if (gsonInstance == null) {
                    gsonInstance = new GsonBuilder()
                            .registerTypeAdapter(Date.class, new GsonWrapper())
                            .serializeSpecialFloatingPointValues()
                            .create();
                }
            }
        }
        return gsonInstance;
    }

    public static String toJson(Object src) {
        return getInstance().toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> clazz) throws JsonSyntaxException {
        return getInstance().fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException {
        return getInstance().fromJson(json, typeOfT);
    }

    /**
     * Parses the json, returning null on null input or a parse failure.
     */
    public static <T> T safeFromJson(String json, Class<T> clazz) {
        try {
            if (json != null)
                return fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like the Class overload but takes a full Type, such as one built with TypeToken for
     * generic collections.
     */
    public static <T> T safeFromJson(String json, Type type) throws JsonSyntaxException {
        try {
            if (json != null)
                return fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> List<T> toList(String json, Class<T> clazz) {
        // A null input gives null rather than an empty list. Malformed JSON still throws, because
        // nothing here catches it.
        if (json == null)
            return null;
        // element type must be concrete, otherwise Gson yields maps instead of clazz instances
        return getInstance().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
