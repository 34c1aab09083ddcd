/*
 * Builds the body of a multipart/form-data POST in memory. Text fields come first, then files,
 * then the closing delimiter. Volley calls getHeaders, getBodyContentType and getBody when it
 * sends the request. parseNetworkResponse passes the raw NetworkResponse through untouched, and
 * deliverResponse hands it to the listener, so the caller decodes the bytes. A DataPart holds one
 * file's name, bytes and MIME type; its bytes may be set after construction.
 */
package sa.ixroro.winchprovider.Volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data request: text fields from the params map and files from the data-part map,
 * each part named by its map key.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Fixed once when the class loads, so every request in the process shares it. The Content-Type
     * header and the body must both use this same string for the server to split the parts.
     */
    private static final String BOUNDARY = "winch-" + System.currentTimeMillis();

    private final Response.Listener<NetworkResponse> listener;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Map<String, DataPart> data;

    public VolleyMultipartRequest(String url, Map<String, String> headers, Map<String, String> params,
                                  Map<String, DataPart> data, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.headers = headers;
        this.params = params;
        this.data = data;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body, file bytes included, is held in this buffer before anything is sent.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A key whose value is null sends no part at all, not an empty field.
                    if (entry.getValue() == null) continue;
                    // For key "page" and value "2", this writes the boundary line, then
                    // Content-Disposition: form-data; name="page", then a blank line, then 2 and
                    // CRLF.
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // A DataPart built without bytes is skipped until setContent gives it some.
                    if (part == null || part.getContent() == null) continue;
                    // Without a MIME type the part is sent as application/octet-stream.
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"\r\nContent-Type: "
                            + (part.getType() == null ? "application/octet-stream" : part.getType()) + "\r\n\r\n");
                    out.write(part.getContent());
                    // The CRLF ends the file's bytes, so the next boundary starts on its own line.
                    write(out, "\r\n");
                }
            }
            // The closing delimiter ends with "--". It is written even when both maps are empty,
            // so then the body is only this line.
            write(out, "--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            // On an IOException the bytes written so far are still returned.
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file of the request: its name, bytes and MIME type.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        public DataPart() {
        }

        /**
         * Leaves content null, so setContent must be called before the part is sent.
         */
        public DataPart(String fileName, String type) {
            this.fileName = fileName;
            this.type = type;
        }

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public void setContent(byte[] content) {
            this.content = content;
        }

        public String getType() {
            return type;
        }
    }
}
