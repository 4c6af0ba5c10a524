/*
 * Sends form-encoded POST requests through one shared OkHttp client and reports results on the
 * main thread. post builds the body, rewrites the server part of the URL when a system property
 * asks for it, posts onStart to the main handler and then enqueues the call; OkHttp's background
 * callback posts onFailed or onSucceed, each followed by onFinish. onStart is posted first to the
 * same main looper, so it runs before the completion callbacks.
 */
package com.fenmerix.guoranhao.https;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POST requests to the backend. The callback gets onStart, then onSucceed(body) or
 * onFailed(message), then onFinish, all on the main thread.
 */
public class MyHttpRequest {
    private static MyHttpRequest instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazily created singleton; synchronized so concurrent first calls still share one instance,
     * and with it one client and its connection pool.
     */
    public static synchronized MyHttpRequest getInstance() {
        if (instance == null) {
            instance = new MyHttpRequest();
        }
        return instance;
    }

    /**
     * When the system property "server.url" is set (e.g. "http://127.0.0.1:8099/"), its scheme,
     * host and port replace those of the given URL; path and query stay.
     */
    static String serverUrl(String url) {
        String server = System.getProperty("server.url");
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl base = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .build().toString();
    }

    public void post(Context context, String url, Map<String, String> params, RequestCallback callback) {
        // The context argument is ignored; this overload only forwards.
        post(url, params, callback);
    }

    public void post(String url, Map<String, String> params, final RequestCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value cannot be form-encoded: the parameter is left out.
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(serverUrl(url)).post(body.build()).build();

        // Posted rather than called directly, so onStart runs on the main thread even when post is
        // called from a background thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(e.getMessage());
                        callback.onFinish();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result;
                try {
                    // A failure reading the body goes through onFailure, so the caller still gets
                    // onFailed then onFinish; the HTTP status code is not checked, and any body
                    // that is read reaches onSucceed.
                    result = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSucceed(result);
                        callback.onFinish();
                    }
                });
            }
        });
    }
}
