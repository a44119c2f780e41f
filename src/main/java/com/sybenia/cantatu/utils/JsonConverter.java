package com.sybenia.cantatu.utils;

import com.google.gson.Gson;

/**
 * Converte i model in JSON e viceversa (per esempio l'utente salvato nelle shared preference)
 */
public class JsonConverter {

    private static final Gson gson = new Gson();

    public static <T> T deserialize(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static String serialize(Object o) {
        return gson.toJson(o);
    }
}
