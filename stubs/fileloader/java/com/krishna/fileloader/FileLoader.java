/*
 * Stand-in for the FileLoader library (com.github.kk121:File-Loader), which no registry serves.
 * Written for this project with only the members the app calls.
 *
 * FileLoader.with(context).load(url, force).fromDirectory(name, type).asFile(listener) downloads
 * the URL for real (HttpURLConnection, on a background thread) into the named directory, under
 * the URL's last path segment, and reports on the main thread. Without force, a file already
 * downloaded there is handed back without asking the network again.
 */
package com.krishna.fileloader;

import android.content.Context;

import com.krishna.fileloader.builder.FileLoaderBuilder;

public final class FileLoader {

    /** Directory type of fromDirectory: the app's directory on external (shared) storage. */
    public static final int DIR_EXTERNAL_PUBLIC = 4;

    private FileLoader() {
    }

    public static FileLoaderBuilder with(Context context) {
        return new FileLoaderBuilder(context);
    }
}
