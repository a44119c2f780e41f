package com.sybenia.cantatu.rest.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * One song of the catalogue; price is in cents, difficult is the level 1 to 3.
 */
@Parcel
public class ApiSong {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("artist")
    public String artist;

    @SerializedName("genre")
    public String genre;

    @SerializedName("difficult")
    public int difficult;

    @SerializedName("price")
    public int price;

    public ApiSong() {}
}
