/*
 * Sends one string as a UTF-8 JSON POST body to a fixed URL. It reports success only for HTTP 200.
 */
package com.up.ads.analysis.net.http;

import com.up.ads.analysis.util.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts analytics data to the analytics back end.
 */
public final class HttpUploader {

    static final String UPLOAD_URL = "http://analytics.example/upload";

    private HttpUploader() {
    }

    /**
     * @return whether the server took the data.
     */
    public static boolean upload(String data) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
            // Ten seconds each to connect and to read. When either runs out, the timeout exception
            // is caught below and upload returns false instead of blocking.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Needed before getOutputStream can send a body.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            // Closing the stream above finishes the body before the response is read. Any other
            // status, including 204, counts as failure.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            LogUtil.log("upload failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                // Disconnect runs on every path, including failures.
                connection.disconnect();
            }
        }
    }
}
