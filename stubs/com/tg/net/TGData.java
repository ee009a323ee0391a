package com.tg.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Stand-in for the maker's network library (com.tg.net, not served): builds real Retrofit
 * services over OkHttp. The base URL is the ServerInfo's releaseUrl(), else the service's
 * HOST releaseUrl; the system property {@link #URL_PROPERTY}, when set, replaces it.
 */
public class TGData {
    private static final String TAG = "TGData";

    /** System property that, when set, replaces the base URL (e.g. a local backend). */
    public static final String URL_PROPERTY = "tg.net.url";

    private static ServerInfo serverInfo;
    private static Interceptor[] interceptors = new Interceptor[0];

    public static void init(ServerInfo serverInfo, Interceptor... interceptors) {
        TGData.serverInfo = serverInfo;
        TGData.interceptors = interceptors == null ? new Interceptor[0] : interceptors;
        Log.d(TAG, "init: serverInfo=" + serverInfo + ", interceptors=" + TGData.interceptors.length);
    }

    public static <T> T create(Class<T> service) {
        String url = null;
        if (serverInfo != null) {
            url = serverInfo.releaseUrl();
        } else {
            HOST host = service.getAnnotation(HOST.class);
            if (host != null) url = host.releaseUrl();
        }
        String override = System.getProperty(URL_PROPERTY);
        if (override != null && !override.isEmpty()) url = override;
        Log.d(TAG, "create " + service.getSimpleName() + " base url: " + url);

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        for (Interceptor interceptor : interceptors) {
            client.addInterceptor(interceptor);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                .build();
        return retrofit.create(service);
    }
}
