package com.nordelor.changreader.api;

import okhttp3.OkHttpClient;

import com.nordelor.changreader.api.interceptor.HeaderInterceptor;
import okhttp3.logging.HttpLoggingInterceptor;
import com.nordelor.changreader.api.interceptor.LogSink;

import java.util.concurrent.TimeUnit;

public class ClientFactory {

    public static OkHttpClient createDefaultClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new LogSink());
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        return new OkHttpClient.Builder()
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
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
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(logging)
                .build();
    }
}
