/*
 * Downloads an APK over HTTP on a background thread into the app's cache, then opens it with the
 * package installer on the main thread. download builds the target file, fetch copies the response
 * body, and install fires a view intent. Failures at any step are logged, and nothing is retried.
 */
package com.talverix.b7core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an update APK in the background and then opens the package installer on it.
 */
public class UpdateDownloader {
    private final Context context;

    public UpdateDownloader(Context context) {
        // The application context outlives any activity, so the background task holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * apkFile is a URL or a file name on the app server. The APK is saved in the app's cache as
     * b7buyer-{version}.apk. A failed download is only logged.
     */
    public void download(final String apkFile, String version) {
        // Uses the external cache when available and the internal cache otherwise; downloading the
        // same version again overwrites the same file.
        final File target = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
                : context.getCacheDir(), "b7buyer-" + version + ".apk");
        // Runs on the thread pool executor, in parallel with other AsyncTasks rather than in the
        // default serial queue.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... none) {
                try {
                    // toImageUrl keeps a full URL as it is and prefixes a bare name with the
                    // server address.
                    fetch(StringUtils.toImageUrl(apkFile), target);
                    return true;
                } catch (IOException e) {
                    Logger.error(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                if (done) install(target);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void fetch(String url, File target) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status outside 200..299 fails before the target file is opened.
            if (conn.getResponseCode() / 100 != 2) throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Needed because the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failure to start the installer is logged instead of crashing the caller.
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Logger.error(e);
        }
    }
}
