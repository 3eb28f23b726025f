package com.welmetia.uzWx.utils;

import android.content.Context;

import com.welmetia.share.WXConfige;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

    /** The reply body of a GET, or null on any failure. */
    public static byte[] httpGet(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 10 s. A connect or a single read that waits longer throws and returns
            // null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status but 200 returns null, even another 2xx.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The app key of the first installed app among the stored keys, or null when none is installed. */
    public static String getAppId(Context context) {
        String[] appKey = WXConfige.getExistAppkey(context);
        // A null from WXConfige passes through as null.
        return appKey == null ? null : appKey[1];
    }
}
