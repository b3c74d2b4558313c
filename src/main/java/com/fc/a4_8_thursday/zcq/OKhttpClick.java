/*
 * Wraps the shared client from OkhttpUtils in two GET helpers: get blocks and returns the body
 * text, and getEn queues the call and leaves the outcome to an OkHttp Callback.
 */
package com.fc.a4_8_thursday.zcq;

import com.fc.a4_8_thursday.utils.OkhttpUtils;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class OKhttpClick {
    /**
     * 同步GET，返回响应体；请求失败返回null
     */
    public static String get(String url) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = OkhttpUtils.getOkHttpClient().newCall(request).execute()) {
            // Any status code returns its body, a 404 included; only an IOException yields null.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 异步GET，结果交给callback
     */
    public static void getEn(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        OkhttpUtils.getOkHttpClient().newCall(request).enqueue(callback);
    }
}
