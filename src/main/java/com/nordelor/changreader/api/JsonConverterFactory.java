package com.nordelor.changreader.api;

import a.aa;
import a.ac;

import com.json.t;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory {
    public static JsonConverterFactory create() {
        return create(new com.a.a.e());
    }

    public static JsonConverterFactory create(com.a.a.e gson) {
        return new JsonConverterFactory(gson);
    }

    private final com.a.a.e gson;

    private JsonConverterFactory(com.a.a.e gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<ac, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                        Retrofit retrofit) {
        t<?> adapter = gson.a(com.a.a.c.a_2.a(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, aa> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        t<?> adapter = gson.a(com.a.a.c.a_2.a(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
