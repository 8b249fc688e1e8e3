/*
 * Turns a request bean into a body. Gson writes the bean to JSON, AesUtil.encrypt turns that JSON
 * into a string, and the bytes of that string become a body tagged multipart/form-data.
 */
package com.nordelor.changreader.api;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.google.gson.TypeAdapter;
import com.nordelor.changreader.utils.AesUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import retrofit2.Converter;

public class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("multipart/form-data; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Override
    public RequestBody convert(T value) throws IOException {
        return toRequestBody(value);
    }

    private final com.google.gson.Gson gson;
    private final TypeAdapter<T> adapter;

    GsonRequestBodyConverter(com.google.gson.Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public RequestBody toRequestBody(T value) throws IOException {
        // toJson(Object) picks its adapter from the value's runtime class, not from the stored
        // adapter.
        String json = gson.toJson(value);
        String encrypted = AesUtil.encrypt(json);
        return RequestBody.create(MEDIA_TYPE, encrypted.getBytes());
    }
}
