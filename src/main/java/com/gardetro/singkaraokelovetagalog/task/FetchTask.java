/*
 * Sends one HTTP request off the main thread and returns the whole response body as UTF-8 text.
 * The callback methods run on the main thread, before and after the background work.
 */
package com.gardetro.singkaraokelovetagalog.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs params[0], or POSTs params[1] to it when given. The callback hears onStart, then exactly one
 * of onResult (the body of a 200 answer) or onComplete (no answer, an error status or an exception).
 */
public class FetchTask extends AsyncTask<String, Void, String> {

    public interface Callback {
        void onStart();

        void onResult(String result);

        void onComplete();
    }

    private Callback callback;

    public FetchTask(Context context, Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // A second parameter turns the request into a POST. With setDoOutput set,
            // getOutputStream makes HttpURLConnection send that body as a POST.
            if (params.length > 1) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                // The body must be fully written before getResponseCode, which completes the
                // request and reads the answer.
                out.write(params[1].getBytes("UTF-8"));
                out.close();
            }
            // A null result makes onPostExecute call onComplete instead of onResult.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            // The body is gathered whole before decoding, so a multi-byte character split across
            // two reads still decodes correctly.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            callback.onResult(result);
        } else {
            callback.onComplete();
        }
    }
}
