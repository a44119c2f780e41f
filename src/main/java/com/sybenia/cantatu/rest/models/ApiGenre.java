/*
 * Gson maps the name and id JSON keys onto these fields and leaves id at 0 when that key is
 * absent.
 */
package com.sybenia.cantatu.rest.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ApiGenre {
    @SerializedName("name")
    public String name;

    @SerializedName("id")
    public int id;

    public ApiGenre() {}

}
