/*
 * Stand-in for PRDownloader, which no registry here serves: see PRDownloader.
 */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
