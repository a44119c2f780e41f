/*
 * Builds Retrofit clients for the CantatuApi endpoints, and each call creates a new Retrofit and
 * proxy rather than reusing one. The three factories differ only in base address and body
 * converter. getApi targets the api/ path with default Gson, while getApiBase and getApiUpload
 * target the server root with ToStringConverterFactory and a lenient Gson respectively. Every base
 * address goes through address, so setting cantatu.backend moves all three at once.
 */
package com.sybenia.cantatu.rest;

import com.sybenia.cantatu.rest.interfaces.CantatuApi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
    private static final String URL = "https://backend.example/api/";
    private static final String URLBASE = "https://backend.example/";

    /**
     * The system property cantatu.backend, when set, is the server's root address (ending in '/')
     * in place of the one named here; it is read each time a Retrofit is built.
     */
    private static String address(String named, String path) {
        String backend = System.getProperty("cantatu.backend");
        return backend == null ? named : backend + path;
    }

    public static CantatuApi getApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(address(URL, "api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(CantatuApi.class);
    }

    public static CantatuApi getApiBase() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(address(URLBASE, ""))
                .addConverterFactory(new ToStringConverterFactory())
                .build();
        return retrofit.create(CantatuApi.class);
    }

    public static CantatuApi getApiUpload() {

        // Lenient mode lets Gson accept loosely formed JSON that its default strict reader
        // rejects.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(address(URLBASE, ""))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(CantatuApi.class);
    }
}
