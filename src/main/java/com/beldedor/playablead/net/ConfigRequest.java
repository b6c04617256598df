/*
 * Sends one HTTP POST on a thread of its own. execute sets running, and post writes the body and
 * reads a 200 answer as UTF-8 text. The thread then clears running and calls either the result or
 * the error callback. Set the body and callbacks before execute.
 */
package com.beldedor.playablead.net;

import com.beldedor.playablead.business.log.Logger;
import com.beldedor.playablead.network.callback.ErrorCallback;
import com.beldedor.playablead.network.callback.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a body to a URL in the background; the answer's text goes to the callback, a failed
 * request or an answer other than 200 to the error callback.
 */
public class ConfigRequest {

    private final String url;
    private String body;
    private ResultCallback callback;
    private ErrorCallback errorCallback;
    /**
     * Volatile because the request thread clears it while other threads read isRunning.
     */
    private volatile boolean running;

    public ConfigRequest(String url) {
        this.url = url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public boolean isRunning() {
        return running;
    }

    public void execute() {
        // Set before the thread starts, so isRunning is already true when execute returns.
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    result = post();
                } catch (IOException e) {
                    Logger.log("request failed: " + url + " " + e);
                }
                // running is cleared before the callbacks, so a callback that checks isRunning
                // sees the request finished.
                running = false;
                // Callbacks run on the request thread, not the main thread. A null result, from an
                // exception or a non-200 answer, goes to the error callback.
                if (result != null) {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                } else if (errorCallback != null) {
                    errorCallback.onError();
                }
            }
        }, "ConfigRequest").start();
    }

    private String post() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each time out after 15 seconds, and post reports a timeout as an
            // IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            }
            // Any other status, including other 2xx codes, returns null without reading the
            // answer.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            return bytes.toString("UTF-8");
        } finally {
            // disconnect runs on every path, including the early null return.
            connection.disconnect();
        }
    }
}
