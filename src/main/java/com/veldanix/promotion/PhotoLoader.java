/*
 * Downloads images on a fixed pool of worker threads into per-URL cache files and reports each
 * result on the UI thread through a Listener. load queues one download. downloadImage fetches the
 * URL and copies the body into the cache file, and its outcome decides which callback runs. The
 * activity is held weakly but is needed both to find the cache file and to post the callbacks, so
 * it must still be alive when a download ends. shutdown stops the pool from taking new loads.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoLoader {
    static final String TAG = PhotoLoader.class.getSimpleName();

    public interface Listener {
        void onPhotoLoaded(String url, String filename);
        void onPhotoFailedToLoad(String url, int errorCode);
    }

    private WeakReference<Activity> activity;
    private Listener listener;
    private String url;

    ExecutorService executorService;

    /**
     * threads sets the pool size: at most that many downloads run at once and the rest wait in the
     * queue.
     */
    public PhotoLoader(Activity activity, int threads, Listener listener) {
        this.activity = new WeakReference<>(activity);
        this.listener = listener;
        executorService = Executors.newFixedThreadPool(threads);
    }

    void load(final String url) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The download runs on a pool thread, and only the listener calls are moved to the
                // UI thread.
                final boolean ok = downloadImage(url);
                if (ok) {
                    final File f = Utils.getCacheFile(activity.get(), url);
                    activity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPhotoLoaded(url, f.getAbsolutePath());
                        }
                    });
                }
                else {
                    activity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 1 is the only error code this class passes, whatever caused the
                            // failure.
                            listener.onPhotoFailedToLoad(url, 1);
                        }
                    });
                }
            }
        });
    }

    public void shutdown() {
        // Downloads already queued still run. Only new submissions are refused, so a load after
        // this throws RejectedExecutionException.
        executorService.shutdown();
    }

    private boolean downloadImage(String url) {
        HttpURLConnection conn = null;
        try {
            // load looks up the same cache file after a success, so the filename passed to the
            // callback points at the file written here.
            File f = Utils.getCacheFile(activity.get(), url);

            // Download Image from URL
            InputStream is = null;
            URL imageUrl = new URL(url);
            conn = (HttpURLConnection)imageUrl.openConnection();
            // Connecting and reading each give up after 30 seconds, and the resulting exception
            // sends the method to its false return.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            is = conn.getInputStream();

            // Save to the cache file
            OutputStream os = new FileOutputStream(f);
            try {
                Utils.copyStream(is, os);
            } finally {
                os.close();
                is.close();
            }
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "Failed to download " + url);
            ex.printStackTrace();
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
