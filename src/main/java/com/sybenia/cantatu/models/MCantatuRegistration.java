/*
 * Describes a recording by file name, song name, artist and a long date value. getStringDate turns
 * that value into text through Utility.getDate, so its format is whatever that method returns.
 */
package com.sybenia.cantatu.models;

import com.sybenia.cantatu.utils.Utility;

import org.parceler.Parcel;

@Parcel
public class MCantatuRegistration {
    public String filename;
    public String songname;
    public String artist;
    public long date;

    public MCantatuRegistration() {}

    public MCantatuRegistration(String filename, String songname, String artist, long date) {
        this.filename = filename;
        this.songname = songname;
        this.artist = artist;
        this.date = date;
    }

    public String getStringDate() {
        return Utility.getDate(this.date);
    }
}
