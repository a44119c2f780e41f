/*
 * Holds the status string Gson reads from a JSON status key.
 */
package com.sybenia.cantatu.rest.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ApiSuccess {

    @SerializedName("status")
    public String status;

}
