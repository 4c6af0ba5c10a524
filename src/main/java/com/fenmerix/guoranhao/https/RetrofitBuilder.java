/*
 * Holds one shared Retrofit.Builder (Rx call adapter, Gson converter, and an OkHttp client with
 * the logging interceptor) and turns it into UrlInterface instances. It also offers a standalone
 * OkHttp multipart upload of a head image that reports through RequestCallback.
 */
package com.fenmerix.guoranhao.https;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitBuilder {
    /**
     * Created lazily once; volatile makes the double-checked lock in getRetrofitUtil publish a
     * fully built builder.
     */
    private static volatile Retrofit.Builder retrofitUtil;


    public static Retrofit.Builder getRetrofitUtil(Context context) {
        if (retrofitUtil == null) {
            synchronized (RetrofitBuilder.class) {
                if (retrofitUtil == null) {
                   retrofitUtil = getCommonRetrofitBuilder(context);
                }
            }
        }
        return retrofitUtil;
    }

    static Retrofit.Builder getCommonRetrofitBuilder(Context context) {
        //这个是非线程安全的
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(UrlUtils.RETROFIT_SERVE)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());

        //配置打印okhttp日志
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().addInterceptor(new MyHttpLoggingInterceptor()).build();
        builder.client(okHttpClient);
        // Also stores into the shared field, so a direct call replaces the cached builder.
        retrofitUtil = builder;
        return builder;
    }

    public static UrlInterface CreateApi(Context context) {
        // baseUrl mutates the shared builder, so setting it and building must happen under the
        // same lock as initialization.
        synchronized (RetrofitBuilder.class) {
            return getRetrofitUtil(context).baseUrl(MyHttpRequest.serverUrl(UrlUtils.RETROFIT_SERVE)).build().create(UrlInterface.class);
        }
    }


    // 上传图片
    public static void UpLoadHeadImage(final String method, final String staffId, final String filePath, final RequestCallback callback) {
        File file = new File(filePath);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);

        builder.addFormDataPart("faceImg", file.getName(), fileBody);
        builder.addFormDataPart("method", method);
        builder.addFormDataPart("staffId", staffId);


        // A fresh client per upload, without the logging interceptor; newBuilder shares its pool
        // and dispatcher but sets a 5-second read timeout.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(MyHttpRequest.serverUrl(UrlUtils.RETROFIT_SERVE + "server/crm.do"))
                .post(builder.build())
                .build();
        OkHttpClient client2 = client.newBuilder()
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
        Call call = client2.newCall(request);
        // Callbacks run on OkHttp's background threads, not the main thread, so callers must
        // switch threads before touching views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse fires for any HTTP status, so 4xx and 5xx bodies also reach onSucceed
                // and only I/O failures go to onFailed; string() reads the whole body and closes
                // it.
                String result = response.body().string();
                Log.e("zs-----修改头像-----", result);
                callback.onSucceed(result);
            }
        });
    }

}
