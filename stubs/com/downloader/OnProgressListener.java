/*
 * Stand-in for PRDownloader, which no registry here serves: see PRDownloader.
 */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
