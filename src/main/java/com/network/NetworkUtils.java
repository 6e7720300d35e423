/*
 * Reports whether the device has an active network that is connected, and fetches a URL
 * synchronously. The check returns false when there is no ConnectivityManager or no active
 * network. fetch blocks the calling thread until the whole body has been read or a timeout fires.
 */
package com.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connectivity check; isConnected and isNetworkAvailable are the same check.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Guards against a missing service, so the check answers false instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Blocking GET of a URL (for work already on a worker thread), giving the body as UTF-8 text.
     */
    public static String fetch(String url, int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The same limit applies separately to connecting and to each wait for data, so a
            // slowly streamed body can take longer than timeoutMillis in total.
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            // HttpURLConnection throws an IOException here for status codes of 400 and above, so
            // error bodies are never returned.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4096-byte chunks until read stops returning data.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decodes as UTF-8 whatever charset the server names.
            return out.toString("UTF-8");
        } finally {
            // Runs even when connecting or reading throws.
            connection.disconnect();
        }
    }
}
