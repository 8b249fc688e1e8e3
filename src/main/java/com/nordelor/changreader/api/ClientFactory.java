/*
 * Builds the OkHttp clients used by the API wrappers. All of them pass each request's URL through
 * serverUrl, so one system property can send all traffic to another server. The default and
 * alternate clients have the same settings: 20-second timeouts, retry on connection failure,
 * HeaderInterceptor and logging. The short-timeout client uses 3 seconds, no retry and no
 * HeaderInterceptor.
 */
package com.nordelor.changreader.api;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import com.nordelor.changreader.api.interceptor.HeaderInterceptor;
import okhttp3.logging.HttpLoggingInterceptor;
import com.nordelor.changreader.api.interceptor.LogSink;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ClientFactory {

    /**
     * The stand-in setting: with the system property changreader.server set (e.g.
     * http://127.0.0.1:8123), http(s)://HOST/PATH becomes SETTING/HOST/PATH; unset, the URL is kept.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("changreader.server");
        return server == null || url.startsWith(server) ? url : server + "/" + url.substring(url.indexOf("://") + 3);
    }

    /**
     * The property is read on every request, so setting or clearing it at run time affects the
     * next call. This interceptor is added before the others so that they see the rewritten URL.
     */
    private static final Interceptor SERVER_SETTING = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(chain.request().newBuilder().url(serverUrl(chain.request().url().toString())).build());
        }
    };

    public static OkHttpClient createDefaultClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new LogSink());
        // Level NONE keeps the logging interceptor in the chain but makes it log nothing.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        return new OkHttpClient.Builder()
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(SERVER_SETTING)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(logging)
                .build();
    }

    public static OkHttpClient createShortTimeoutClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new LogSink());
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        return new OkHttpClient.Builder()
                .connectTimeout(3000L, TimeUnit.MILLISECONDS)
                .readTimeout(3000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .addInterceptor(SERVER_SETTING)
                .addInterceptor(logging)
                .build();
    }

    //add a alternate client
    public static OkHttpClient createAlternateClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new LogSink());
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        return new OkHttpClient.Builder()
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(SERVER_SETTING)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(logging)
                .build();
    }
}
