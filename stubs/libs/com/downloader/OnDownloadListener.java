/* Stand-in for PRDownloader's OnDownloadListener (see PRDownloader.java): only what the app calls. */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
