/*
 * Turns an encrypted response into a bean: AesUtil.decryptResponse yields the JSON text, and the
 * stored adapter parses it into T.
 */
package com.nordelor.changreader.api;

import okhttp3.ResponseBody;

import com.google.gson.TypeAdapter;
import com.nordelor.changreader.utils.AesUtil;

import java.io.IOException;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final com.google.gson.Gson gson;
    private final TypeAdapter<T> adapter;

    @Override
    public T convert(ResponseBody value) throws IOException {
        return read(value);
    }

    public GsonResponseBodyConverter(com.google.gson.Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public T read(ResponseBody value) throws IOException {
        String response = AesUtil.decryptResponse(value);
        try {
            return adapter.fromJson(response);
        } finally {
            value.close();
        }
    }
}
