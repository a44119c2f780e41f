/*
 * Gson maps the snake_case JSON keys voice_url, buyed_at, text_url and base_url onto shorter field
 * names, while status keeps its own key.
 */
package com.sybenia.cantatu.rest.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ApiMarketplace {

    @SerializedName("voice_url")
    public String voice;

    @SerializedName("buyed_at")
    public String buyedat;

    @SerializedName("text_url")
    public String text;

    @SerializedName("status")
    public String status;

    @SerializedName("base_url")
    public String base;

}
