package com.nordelor.changreader.api;

import a.w;

import com.nordelor.changreader.api.interceptor.HeaderInterceptor;
import com.nordelor.changreader.api.interceptor.HttpLoggingInterceptor;
import com.nordelor.changreader.api.interceptor.LogSink;

import java.util.concurrent.TimeUnit;

public class ClientFactory {

    public static w createDefaultClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new LogSink());
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        return new w.a_2()
                .a(20000L, TimeUnit.MILLISECONDS)
                .b(20000L, TimeUnit.MILLISECONDS)
                .a(true)
                .a(new HeaderInterceptor())
                .a(logging)
                .a();
    }

    public static w createShortTimeoutClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new LogSink());
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        return new w.a_2()
                .a(3000L, TimeUnit.MILLISECONDS)
                .b(3000L, TimeUnit.MILLISECONDS)
                .a(false)
                .a(logging)
                .a();
    }

    //add a alternate client
    public static w createAlternateClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new LogSink());
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        return new w.a_2()
                .a(20000L, TimeUnit.MILLISECONDS)
                .b(20000L, TimeUnit.MILLISECONDS)
                .a(true)
                .a(new HeaderInterceptor())
                .a(logging)
                .a();
    }
}
