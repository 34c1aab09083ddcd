/*
 * Turns the app's calls into Volley requests on one static RequestQueue. Plain requests are
 * StringRequests carrying form fields, and uploads are VolleyMultipartRequests. Each public method
 * chooses the HTTP method and whether the bearer token goes along, then passes to send or
 * sendMultipart. Both first check connectivity, then build headers and enqueue with a 30 s
 * single-attempt policy. Successful bodies go through deliver, which still screens them for
 * "status": false. Volley errors go through deliverError, which checks for a timeout, then for no
 * response, then for 401, then for "status": false.
 */
package sa.ixroro.winchprovider.Volley;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Volley.VolleyMultipartRequest.DataPart;

/**
 * Sends the app's requests on Volley and hands each outcome to the installed IResult on the main
 * thread. On success the callback gets the body as the server wrote it (a model, a list, or a page
 * with "data" and "pagination"); a body with "status": false, HTTP errors and connection failures
 * map to an EErrorType, with the server's "message" and its error "key".
 * The "WithoutHeader" variants send no access token.
 */
public class VolleyService {
    /**
     * Static, so every VolleyService instance shares the queue; both fields are read and written
     * only under the class lock in enqueue.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    /**
     * Each request captures the value held when it is sent, so replacing it later does not
     * redirect requests already queued.
     */
    IResult mResultCallback;
    final Context mContext;

    public VolleyService(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        // Holding the application context lets instances from different screens compare equal in
        // enqueue and share one queue.
        mContext = context.getApplicationContext();
    }

    public void setResultCallback(IResult resultCallback) {
        mResultCallback = resultCallback;
    }

    /**
     * The token this service sends; the employee service sends the employee's instead.
     */
    String getAccessToken() {
        return SharedPreferenceManager.getInstance().getUserAccessToken(mContext);
    }

    public void getDataVolley(String url, Map<String, String> params) {
        // GET parameters travel in the query string; the form body stays empty.
        send(Request.Method.GET, withQuery(url, params), null, true);
    }

    public void getDataVolleyWithoutHeader(String url) {
        send(Request.Method.GET, url, null, false);
    }

    /**
     * Values of any type are turned into text in send with String.valueOf, so Integer 5 becomes
     * "5" and Boolean true becomes "true".
     */
    public void postDataVolley(String url, Map<String, ?> params) {
        send(Request.Method.POST, url, params, true);
    }

    public void postDataVolleyWithoutHeader(String url, HashMap<String, String> params) {
        send(Request.Method.POST, url, params, false);
    }

    public void deleteDataVolley(String url, Map<String, String> params) {
        // DELETE carries its parameters in the query string, as GET does.
        send(Request.Method.DELETE, withQuery(url, params), null, true);
    }

    public void postMultipartVolley(String url, HashMap<String, String> params, Map<String, DataPart> data) {
        sendMultipart(url, params, data, true);
    }

    public void postMultipartVolleyWithoutHeader(String url, HashMap<String, String> params, Map<String, DataPart> data) {
        sendMultipart(url, params, data, false);
    }

    private void send(int method, String url, Map<String, ?> params, boolean withToken) {
        // As the device's HTTP stack does: what a URL may not hold (a space, say) is percent-encoded.
        url = android.net.Uri.encode(url, ":/?#[]@!$&'()*+,;=%");
        final IResult callback = mResultCallback;
        // When offline, the error reaches the callback at once on the calling thread and nothing
        // is queued.
        if (!isConnected(callback)) return;
        final Map<String, String> body = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Entries with null values are dropped rather than sent as "null".
                if (entry.getValue() != null) body.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Built once on the calling thread; getHeaders returns this same map each time Volley
        // asks.
        final Map<String, String> headers = headers(withToken);
        StringRequest request = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        deliver(callback, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        deliverError(callback, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return body;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The server writes UTF-8 whatever its Content-Type says.
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        enqueue(request);
    }

    private void sendMultipart(String url, HashMap<String, String> params, Map<String, DataPart> data, boolean withToken) {
        final IResult callback = mResultCallback;
        if (!isConnected(callback)) return;
        // Null values in params are not filtered here; VolleyMultipartRequest skips them.
        VolleyMultipartRequest request = new VolleyMultipartRequest(url, headers(withToken), params, data,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The bytes are decoded as UTF-8 and then screened like any string
                        // response.
                        deliver(callback, new String(response.data, StandardCharsets.UTF_8));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        deliverError(callback, error);
                    }
                });
        enqueue(request);
    }

    private Map<String, String> headers(boolean withToken) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("lang", LocaleManager.getLanguage(mContext));
        String token = getAccessToken();
        // The Authorization header is left out both for the "WithoutHeader" calls and when no
        // token is stored.
        if (withToken && token != null) headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) return url;
        StringBuilder builder = new StringBuilder(url);
        // The first pair joins with '?' unless the URL already has a query: "orders" with page=2
        // gives "orders?page=2", and "orders?x=1" gives "orders?x=1&page=2".
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are skipped; if every value is null the URL comes back unchanged.
            if (entry.getValue() == null) continue;
            // Keys and values are encoded, so a value "a b&c" becomes "a%20b%26c" and cannot split
            // into two pairs.
            builder.append(separator).append(android.net.Uri.encode(entry.getKey()))
                    .append('=').append(android.net.Uri.encode(entry.getValue()));
            separator = '&';
        }
        return builder.toString();
    }

    private boolean isConnected(IResult callback) {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager the device counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) return true;
        if (callback != null) callback.notifyError(EErrorType.NO_INTERNET_REQUEST, "No internet connection", null);
        return false;
    }

    private void enqueue(Request<?> request) {
        // A 30000 ms timeout with 0 retries gives one attempt; a timeout surfaces as TimeoutError,
        // reported as WEEK_INTERNET.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        // The class lock guards the static queue because instances may enqueue from several
        // threads.
        synchronized (VolleyService.class) {
            // One queue for the application; a new one when the application changes.
            if (queue == null || queueContext != mContext) {
                // Stopping the old queue ends its dispatcher threads before a new queue replaces
                // it.
                if (queue != null) queue.stop();
                queue = Volley.newRequestQueue(mContext);
                queueContext = mContext;
            }
            queue.add(request);
        }
    }

    private static void deliver(IResult callback, String response) {
        // With no callback installed the outcome is dropped.
        if (callback == null) return;
        try {
            JsonElement root = JsonParser.parseString(response);
            if (root.isJsonObject()) {
                JsonObject object = root.getAsJsonObject();
                JsonElement status = object.get("status");
                // Only a JSON boolean false counts here: a string "false", a 0, true or a missing
                // status all pass as success. For example,
                // {"status":false,"message":"m","key":"k"} gives STATUS_FALSE with "m" and "k".
                if (status != null && status.isJsonPrimitive() && status.getAsJsonPrimitive().isBoolean() && !status.getAsBoolean()) {
                    callback.notifyError(EErrorType.STATUS_FALSE, text(object, "message"), text(object, "key"));
                    return;
                }
            }
        } catch (RuntimeException ignored) {
            // not JSON (a plain text answer such as a link): handed on as it is
        }
        // The callback gets the body text unchanged; this includes bodies that are arrays or that
        // fail to parse.
        callback.notifySuccessPost(response);
    }

    private static void deliverError(IResult callback, VolleyError error) {
        if (callback == null) return;
        // This is checked first because a timeout carries no networkResponse and would otherwise
        // be reported as NO_INTERNET.
        if (error instanceof TimeoutError) {
            callback.notifyError(EErrorType.WEEK_INTERNET, "The connection timed out", null);
            return;
        }
        if (error.networkResponse == null) {
            // A null Volley message arrives as the text "null".
            callback.notifyError(EErrorType.NO_INTERNET, String.valueOf(error.getMessage()), null);
            return;
        }
        int code = error.networkResponse.statusCode;
        String body = error.networkResponse.data == null ? "" : new String(error.networkResponse.data, StandardCharsets.UTF_8);
        String message = body;
        // The status code is the default key, so a 500 gives "500"; it is replaced only when the
        // JSON body has a "key".
        String key = String.valueOf(code);
        boolean statusFalse = false;
        try {
            JsonObject object = JsonParser.parseString(body).getAsJsonObject();
            // Once the body parses as an object, a missing "message" gives null and no longer the
            // raw body.
            message = text(object, "message");
            if (object.has("key")) key = text(object, "key");
            // Unlike deliver, Gson reads a string here with Boolean.parseBoolean, so a textual
            // "false" also counts. If status cannot be read as a boolean, the exception leaves
            // statusFalse false but keeps the message and key already read.
            statusFalse = object.has("status") && !object.get("status").getAsBoolean();
        } catch (RuntimeException ignored) {
            // not JSON: the raw body is the message
        }
        // 401 takes precedence, so a 401 whose body has "status": false is still
        // ERROR_INVALID_TOKEN.
        if (code == 401) {
            callback.notifyError(EErrorType.ERROR_INVALID_TOKEN, message, key);
        } else if (statusFalse) {
            callback.notifyError(EErrorType.STATUS_FALSE, message, key);
        } else {
            callback.notifyError(EErrorType.ERROR_RESPONSE, message, key);
        }
    }

    /**
     * Gives null for an absent or JSON-null member, a primitive's text (5 becomes "5"), and an
     * object or array as JSON text.
     */
    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || element.isJsonNull()) return null;
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
