/*
 * Runs one HTTP request per call on a new background thread and reports the outcome on the main
 * thread through a RequestCallback. getStringResult shows the progress dialog if one was given,
 * opens the connection and writes a form body for POST. It reads the body only for a 200 answer,
 * then posts success or failure to a main-looper Handler. Dismissing the dialog is left to the
 * callback.
 */
package com.belladex.highlanders.http;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/*
* Runs web service requests off the main thread and answers on it
* */
public class AsyncWebServiceLoader {
    private Dialog progressDialog;
    /**
     * Bound to the main looper so that callbacks can touch views while the request itself runs on
     * a worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is not kept, and with no dialog no progress is shown.
     */
    public AsyncWebServiceLoader(Context context) {
    }

    public AsyncWebServiceLoader(Context context, Dialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /*
    * method 0 = GET, 1 = POST with the params form-encoded
    * */
    public void getStringResult(final int method, final String url, final HashMap<String, String> params, final RequestCallback callback) {
        // A dialog that is already showing is left as it is, so overlapping requests share one
        // dialog.
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String result;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any method other than 1 keeps the connection's default, a GET with no body.
                    if (method == 1) {
                        StringBuilder form = new StringBuilder();
                        // Pairs are joined with & in HashMap iteration order, and keys and values
                        // are URL-encoded as UTF-8, e.g. OTP "48 21" becomes OTP=48+21.
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            if (form.length() > 0) form.append('&');
                            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        }
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(form.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    // Only 200 counts as success. For example, a 404 sends "HTTP 404" plus the
                    // reason phrase to onLoginFailure without reading the body.
                    if (code == HttpURLConnection.HTTP_OK) {
                        result = read(connection.getInputStream());
                        success = true;
                    } else {
                        result = "HTTP " + code + " " + connection.getResponseMessage();
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    // A network error becomes the exception's toString, which also goes to
                    // onLoginFailure.
                    result = "" + e;
                }
                final boolean ok = success;
                final String answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) callback.onLoginSuccess(answer);
                        else callback.onLoginFailure(answer);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the stream to its end in 4096-byte chunks, closes it and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }
}
