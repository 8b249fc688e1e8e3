/*
 * Retrofit converter factory that pairs one Gson with the encrypting request converter and the
 * decrypting response converter. Each lookup asks Gson for the adapter of the declared type and
 * wraps it.
 */
package com.nordelor.changreader.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.google.gson.TypeAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory {
    public static JsonConverterFactory create() {
        return create(new com.google.gson.Gson());
    }

    public static JsonConverterFactory create(com.google.gson.Gson gson) {
        return new JsonConverterFactory(gson);
    }

    private final com.google.gson.Gson gson;

    private JsonConverterFactory(com.google.gson.Gson gson) {
        // A missing Gson fails here, when the factory is created, rather than at the first
        // request.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    /**
     * This never returns null, so the decrypting converter handles every type that an earlier
     * factory, such as Retrofit's built-in ResponseBody handling, did not claim.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                        Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(com.google.gson.reflect.TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(com.google.gson.reflect.TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
