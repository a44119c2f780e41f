/*
 * Carries three strings, voice, base and text, as public fields so the parcel wrapper can fill
 * them after using the empty constructor.
 */
package com.sybenia.cantatu.models;

import org.parceler.Parcel;

@Parcel
public class MCantatuDownload {
    public String voice;
    public String base;
    public String text;

    public MCantatuDownload() {}

    public MCantatuDownload(String voice, String base, String text) {
        this.voice = voice;
        this.base = base;
        this.text = text;
    }
}
