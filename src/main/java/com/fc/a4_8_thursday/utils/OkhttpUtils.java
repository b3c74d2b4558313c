/*
 * Creates one OkHttpClient when the class loads and returns that same instance to every caller.
 */
package com.fc.a4_8_thursday.utils;

import okhttp3.OkHttpClient;

public class OkhttpUtils {
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
