/*
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry here serves.
 * Only what the app calls: PRDownloader.download(url, dir, name).build().start(listener) downloads
 * url over HttpURLConnection into dir/name on a background thread and calls the listener back on the main thread.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PRDownloader {

    public static Request download(String url, String dirPath, String fileName) {
        return new Request(url, dirPath, fileName);
    }

    /** One download: build() gives itself back, start() runs it. */
    public static class Request {
        private final String url, dirPath, fileName;

        Request(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Request build() {
            return this;
        }

        /**
         * Returns nothing in this stub, whereas the library's start gives back an int download id.
         */
        public void start(final OnDownloadListener listener) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean done = false;
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        try {
                            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                throw new IOException("HTTP " + connection.getResponseCode());
                            }
                            new File(dirPath).mkdirs();
                            try (InputStream in = connection.getInputStream();
                                 OutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
                                byte[] buffer = new byte[8192];
                                int n;
                                while ((n = in.read(buffer)) > 0) {
                                    out.write(buffer, 0, n);
                                }
                            }
                        } finally {
                            connection.disconnect();
                        }
                        done = true;
                    } catch (Exception e) {
                        // handed to onError below
                    }
                    final boolean result = done;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                listener.onDownloadComplete();
                            } else {
                                // The Error passed here carries no details, unlike the library's
                                // Error, which tells whether the failure came from the server or
                                // the connection.
                                listener.onError(new Error());
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
