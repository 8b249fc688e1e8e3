package com.nordelor.changreader.api;

import a.aa;
import a.u;

import com.json.t;
import com.nordelor.changreader.utils.AesUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import retrofit2.Converter;

public class GsonRequestBodyConverter<T> implements Converter<T, aa> {
    private static final u MEDIA_TYPE = u.a("multipart/form-data; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Override
    public aa convert(T value) throws IOException {
        return toRequestBody(value);
    }

    private final com.a.a.e gson;
    private final t<T> adapter;

    GsonRequestBodyConverter(com.a.a.e gson, t<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public aa toRequestBody(T value) throws IOException {
        String s = gson.a(value);
        String encrypt = AesUtil.encrypt(s);
        return aa.create(MEDIA_TYPE, encrypt.getBytes());
    }
}
