/*
 * Opens a new connection for each request, with 10-second timeouts, reads the whole body and wraps
 * it together with the status.
 */
package com.welrenex.android.sdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one GET request to the SDK server. A request that cannot be sent gives status 0 and an
 * empty body; errors are not reported from here, since reporting sends a request itself.
 */
final class HttpClient {

    /**
     * The context argument is not stored.
     */
    HttpClient(Context c) {
    }

    HttpResponse send(String request) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int status = conn.getResponseCode();
            // For statuses of 400 and up the body comes from the error stream, which can be null;
            // hence the null check below.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();

            if (in != null) {
                byte[] buf = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }

            // The body bytes are decoded as UTF-8.
            return new HttpResponse(status, body.toString("UTF-8"));
        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or a refused connection, becomes status 0
            // with an empty body.
            return new HttpResponse(0, "");
        }
    }
}
