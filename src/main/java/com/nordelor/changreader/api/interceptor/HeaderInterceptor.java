/*
 * OkHttp calls intercept once for every request passing through the chain. On each request the
 * user is read again through BookDbUtils.getUser, so a login or logout changes the very next
 * request.
 */
package com.nordelor.changreader.api.interceptor;

import com.google.gson.Gson;
import com.nordelor.changreader.bean.AuthenticatorBean;
import com.nordelor.changreader.bean.User;
import com.nordelor.changreader.utils.BookDbUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's request headers: while a user is logged in, "Authenticator" carries an
 * AuthenticatorBean (request time in milliseconds and the token saved at login) as JSON.
 */
public class HeaderInterceptor implements Interceptor {

    private static final Gson gson = new Gson();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        User user = BookDbUtils.getUser();
        // With no user or no token, the request goes on unchanged and carries no Authenticator
        // header.
        if (user == null || user.getToken() == null) {
            return chain.proceed(request);
        }
        // The timestamp is taken per request, so every retry or new call gets a fresh value.
        String header = gson.toJson(new AuthenticatorBean(System.currentTimeMillis(), user.getToken()));
        // header() replaces any Authenticator header already on the request instead of adding a
        // second one.
        return chain.proceed(request.newBuilder().header("Authenticator", header).build());
    }
}
