/*
 * Gson model of one artist: numeric id, display name and image string, mapped from the JSON keys
 * of the same names.
 */
package com.sybenia.cantatu.rest.models;

import com.google.gson.annotations.SerializedName;

public class ApiArtist {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("img")
    public String img;
}
