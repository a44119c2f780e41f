/*
 * Gson fills songs and status from same-named JSON keys, and @Parcel marks the class for Parcel
 * transfer.
 */
package com.sybenia.cantatu.rest.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class ApiBuyedSongs {
    @SerializedName("songs")
    public List<ApiSong> songs;

    @SerializedName("status")
    public String status;

    public ApiBuyedSongs() {}
}
