/*
 * Passes every line from OkHttp's HttpLoggingInterceptor to LogUtils.debug unchanged.
 */
package com.nordelor.changreader.api.interceptor;

import com.nordelor.changreader.utils.LogUtils;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The HTTP logging interceptor's logger: writes each line through LogUtils.
 */
public class LogSink implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        LogUtils.debug(message);
    }
}
