/*
 * Sends GET and POST requests through one private send method: GET puts params after a "?" in the
 * URL, and POST writes them as a form-encoded UTF-8 body. Any status other than 200, and any
 * exception, gives "", so callers cannot tell a failure from an empty 200 body. Once opened, the
 * connection is disconnected in finally on every path.
 */
package com.mirobex.tools;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The SDK's requests to the platform: each gives the answer's body, or "" when it fails. */
public class HttpRequest {

    /**
     * Milliseconds, used for both the connect and the read, so each stage can wait up to 15
     * seconds.
     */
    private static final int TIMEOUT = 15000;

    public static String sendGet(String url, String params) {
        return send(url + "?" + params, null);
    }

    public static String sendPost(String url, String params) {
        return send(url, params);
    }

    private static String send(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A null body marks a GET; an empty string is still sent as a POST with no bytes.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                result.write(buffer, 0, n);
            }
            in.close();
            // The bytes are gathered whole before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads is not broken.
            return result.toString("UTF-8");
        } catch (Exception e) {
            Log.e("HttpRequest", url + " failed: " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
