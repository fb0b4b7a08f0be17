/* Stand-in for PRDownloader's Error (see PRDownloader.java): handed to onError when a download fails. */
package com.downloader;

public class Error {
}
