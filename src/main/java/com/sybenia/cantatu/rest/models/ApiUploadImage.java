/*
 * Holds the status and img strings Gson maps from the JSON keys of the same names.
 */
package com.sybenia.cantatu.rest.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ApiUploadImage {

    @SerializedName("status")
    public String status;

    @SerializedName("img")
    public String img;

}
