/*
 * OkHttp interceptor that, when the HTTPS_LOG tag is loggable at DEBUG, writes the request line,
 * the request body, the response status, the elapsed time and the response body to logcat. It then
 * passes the response on unchanged, and otherwise it just forwards the request. Both bodies are
 * read into memory: the request body into a scratch buffer, and the response source in full, so a
 * clone can be decoded while the caller still reads the original bytes.
 */
package com.fenmerix.guoranhao.https;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class MyHttpLoggingInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static interface Logger {
        public void log(String s);

        public static Logger DEFAULT = new Logger() {
            @Override
            public void log(String s) {

            }
        };
    }

    private final String TAG = "HTTPS_LOG";
    private final Logger logger;

    private MyHttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    public MyHttpLoggingInterceptor() {
        this(Logger.DEFAULT);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Log.isLoggable defaults to INFO for a tag, so this branch skips all logging unless the
        // tag's level is lowered (for example with setprop log.tag.HTTPS_LOG DEBUG).
        if (!Log.isLoggable(TAG, Log.DEBUG)) {
            return chain.proceed(request);
        }
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;
        Connection connection = chain.connection();
        // Application interceptors get no connection, so the protocol in the log line falls back
        // to HTTP/1.1.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;

        Log.e(TAG, "请求url--> " + request.method() + ' '
                + request.url() + ' ' + protocol);

        if (!hasRequestBody) {
            Log.e(TAG, "no requestBody");
        } else if (bodyEncoded(request.headers())) {
            // Any Content-Encoding other than identity (gzip, for example) means the bytes are not
            // plain text, so only a marker line is logged.
            Log.e(TAG, "--> END " + request.method() + " (encoded body omitted)");
        } else {
            Buffer buffer = new Buffer();
            // writeTo copies the whole body into memory; the real body is still sent later by
            // proceed.
            requestBody.writeTo(buffer);

            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }
            Log.e(TAG, "请求参数:  " + buffer.readString(charset));
            Log.e(TAG, "--> 请求体大小 " + request.method() + " (" + requestBody.contentLength() + "-byte body)");
        }

        long startNs = System.nanoTime();
        Response response = chain.proceed(request);
        long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        Log.e(TAG, "请求返回code" + "<-- " + response.code() + ' '
                + response.message());

        Log.e(TAG, "请求耗费时间:  " + elapsedMs + "ms");

        BufferedSource source = responseBody.source();
        // Loading the full body into the source's buffer lets clone() below decode it without
        // consuming what the caller will read.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();

        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                logger.log("Couldn't decode the response body; charset is likely malformed.");
                return response;
            }
        }

        // A length of 0 skips logging an empty body; -1 (unknown length, as with chunked replies)
        // still logs whatever was buffered.
        if (contentLength != 0) {
            Log.e(TAG, "请求返回内容<--  " + buffer.clone().readString(charset));
        }
        return response;
    }

    /**
     * Returns true for any Content-Encoding other than identity, in any case: gzip gives true,
     * IDENTITY or an absent header gives false.
     */
    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }
}
