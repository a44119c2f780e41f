/*
 * Song credit that Gson fills from the JSON keys named below; Parceler makes it parcelable.
 */
package com.sybenia.cantatu.rest.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ApiSongCredit {

    @SerializedName("Spiacente")
    public String sorry;

    @SerializedName("composer & author")
    public String composer;

}
