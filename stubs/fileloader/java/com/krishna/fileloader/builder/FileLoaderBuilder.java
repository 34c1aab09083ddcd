/*
 * Stand-in for the FileLoader library (com.github.kk121:File-Loader), which no registry serves.
 * Written for this project with only the members the app calls.
 *
 * What FileLoader.with(context) returns: collects the URL and the directory, then asFile
 * downloads.
 */
package com.krishna.fileloader.builder;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.krishna.fileloader.FileLoader;
import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLoaderBuilder {

    private static final int CONNECT_TIMEOUT_MS = 15_000;
    private static final int READ_TIMEOUT_MS = 30_000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "FileLoader");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String url;
    private boolean forceFromNetwork;
    private String directoryName = "downloads";
    private int directoryType = FileLoader.DIR_EXTERNAL_PUBLIC;

    public FileLoaderBuilder(Context context) {
        if (context == null) throw new IllegalArgumentException("FileLoader needs a Context");
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The URL to load; with forceFromNetwork false an earlier download of it is reused. */
    public FileLoaderBuilder load(String url, boolean forceFromNetwork) {
        this.url = url;
        this.forceFromNetwork = forceFromNetwork;
        return this;
    }

    /**
     * Where the file goes: directory name under the app's external files directory for type 4
     * (DIR_EXTERNAL_PUBLIC; the cache directory when there is no external storage), under the
     * app's internal files directory for any other type.
     */
    public FileLoaderBuilder fromDirectory(String name, int type) {
        this.directoryName = name == null || name.isEmpty() ? "downloads" : name;
        this.directoryType = type;
        return this;
    }

    /** Downloads in the background; the listener is told on the main thread. */
    public void asFile(FileRequestListener<File> listener) {
        final String requestUrl = url;
        final boolean force = forceFromNetwork;
        final File directory = resolveDirectory();
        final FileLoadRequest request = new FileLoadRequest(requestUrl);
        EXECUTOR.execute(() -> {
            try {
                File file = download(requestUrl, force, directory);
                mainHandler.post(() -> listener.onLoad(request, new FileResponse<>(file)));
            } catch (Throwable t) {
                mainHandler.post(() -> listener.onError(request, t));
            }
        });
    }

    private File resolveDirectory() {
        if (directoryType == FileLoader.DIR_EXTERNAL_PUBLIC) {
            File external = context.getExternalFilesDir(directoryName);
            return external != null ? external : new File(context.getCacheDir(), directoryName);
        }
        return new File(context.getFilesDir(), directoryName);
    }

    private static File download(String url, boolean force, File directory) throws IOException {
        if (url == null || url.trim().isEmpty()) throw new IOException("No URL to load");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        File target = new File(directory, fileNameOf(url));
        if (!force && target.isFile() && target.length() > 0) return target;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        File part = new File(directory, target.getName() + ".part");
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        if (target.exists() && !target.delete()) {
            part.delete();
            throw new IOException("Cannot replace " + target);
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("Cannot write " + target);
        }
        return target;
    }

    /** The URL's last path segment, made safe as a file name. */
    static String fileNameOf(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        if (segment == null || segment.trim().isEmpty()) {
            segment = "file_" + Integer.toHexString(url.hashCode());
        }
        segment = segment.replaceAll("[^A-Za-z0-9._-]", "_");
        return segment.length() > 120 ? segment.substring(segment.length() - 120) : segment;
    }
}
