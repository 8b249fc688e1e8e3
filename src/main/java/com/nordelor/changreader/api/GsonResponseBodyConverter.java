package com.nordelor.changreader.api;

import a.ac;

import com.json.t;
import com.nordelor.changreader.utils.AesUtil;

import java.io.IOException;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ac, T> {
    private final com.a.a.e gson;
    private final t<T> adapter;

    @Override
    public T convert(ac value) throws IOException {
        return read(value);
    }

    public GsonResponseBodyConverter(com.a.a.e gson, t<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public T read(ac value) throws IOException {
        String response = AesUtil.decryptResponse(value);
        try {
            return adapter.a(response);
        } finally {
            value.close();
        }
    }
}
