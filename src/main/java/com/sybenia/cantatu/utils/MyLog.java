package com.sybenia.cantatu.utils;

/**
 * Logger disattivato: i messaggi vengono scartati
 */

public class MyLog {

    /**
     * All logging is a no-op, but callers still build their message strings.
     */
    public static void d(String tag, String text) {
    }

    public static void e(String tag, String text, Throwable e) {
    }
}
