/*
 * Stand-in for the FileLoader library (com.github.kk121:File-Loader), which no registry serves.
 * Written for this project with only the members the app calls.
 */
package com.krishna.fileloader.pojo;

/** What a load gave: the loaded body (for asFile, the downloaded File). */
public class FileResponse<T> {

    private final T body;

    public FileResponse(T body) {
        this.body = body;
    }

    public T getBody() {
        return body;
    }
}
