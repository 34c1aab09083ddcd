/*
 * Stand-in for the FileLoader library (com.github.kk121:File-Loader), which no registry serves.
 * Written for this project with only the members the app calls.
 */
package com.krishna.fileloader.request;

/** One load as it was asked for. */
public class FileLoadRequest {

    private final String url;

    public FileLoadRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "FileLoadRequest{" + url + "}";
    }
}
