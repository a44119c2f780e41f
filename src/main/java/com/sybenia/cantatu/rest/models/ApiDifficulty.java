/*
 * Gson fills name and id from same-named JSON keys, and id stays 0 when the key is absent.
 */
package com.sybenia.cantatu.rest.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ApiDifficulty {
    @SerializedName("name")
    public String name;

    @SerializedName("id")
    public int id;

    public ApiDifficulty() {}

}
