/*
 * Stand-in for the FileLoader library (com.github.kk121:File-Loader), which no registry serves.
 * Written for this project with only the members the app calls.
 */
package com.krishna.fileloader.listener;

import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

/** Told on the main thread how a load ended. */
public interface FileRequestListener<T> {

    void onLoad(FileLoadRequest request, FileResponse<T> response);

    void onError(FileLoadRequest request, Throwable t);
}
