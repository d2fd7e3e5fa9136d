/*
 * Retrofit converter factory that handles the exact types String and File and returns null for
 * every other type. A null return makes Retrofit ask the next registered factory. Responses typed
 * String are read whole as text; File responses go to the shared FileConverter. Requests typed
 * String are sent as UTF-8 plain text.
 */
package com.torberio.font.data.net.converter;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converts String bodies both ways and File responses through FileConverter; other types are
 * left to the next factory.
 */
public class StringConverterFactory extends Converter.Factory {
    /**
     * Every String request body is sent with this content type.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=UTF-8");

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The type is compared by identity, so only the exact String class matches, not subtypes
        // or generic types.
        if (type == String.class) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    try {
                        // string() reads the whole body into memory; the finally closes the body
                        // even if reading throws.
                        return value.string();
                    } finally {
                        value.close();
                    }
                }
            };
        }
        if (type == File.class) {
            // One shared instance serves every File response.
            return FileConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type == String.class) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) {
                    return RequestBody.create(TEXT, value);
                }
            };
        }
        // Only String request bodies are handled here; other types fall through to the next
        // factory.
        return null;
    }
}
