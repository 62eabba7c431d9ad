/*
 * Downloads a URL into a given file on a background thread and reports to a listener on the main
 * thread. The listener gets onStart before the work, onProgress as chunks arrive, then either
 * onSuccess with the file or onFailure.
 */
package com.gardetro.singkaraokelovetagalog.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs params[0] into the file, reporting progress as a percent of Content-Length.
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    public interface Listener {
        void onStart();

        void onProgress(int percent);

        void onSuccess(File file);

        void onFailure();
    }

    private File file;
    private Listener listener;

    /**
     * The context is accepted but not stored.
     */
    public DownloadTask(Context context, File file, Listener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // Any status other than 200 counts as failure, and no file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength returns -1 when the server sends no length; progress is then never
            // reported.
            long total = connection.getContentLength();
            long done = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                // The check avoids division by zero and negative percents when the length is zero
                // or -1. The math is in long: 4,000,000 of 8,000,000 bytes gives 400,000,000 /
                // 8,000,000 = 50.
                if (total > 0) {
                    // Called after every read of up to 8192 bytes, so the same percent may arrive
                    // several times.
                    publishProgress((int) (done * 100 / total));
                }
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the main thread, so the listener may touch views.
        if (success) {
            listener.onSuccess(file);
        } else {
            listener.onFailure();
        }
    }
}
