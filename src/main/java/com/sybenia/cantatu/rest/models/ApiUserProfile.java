/*
 * Holds account fields Gson maps from JSON, several under a key other than the field name, such as
 * access_token into token; Parceler makes it parcelable.
 */
package com.sybenia.cantatu.rest.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ApiUserProfile {

    @SerializedName("email")
    public String mail;

    @SerializedName("username")
    public String username;

    @SerializedName("status")
    public String status;

    @SerializedName("access_token")
    public String token;

    @SerializedName("coupon")
    public String coupon;

    @SerializedName("fb_id")
    public String fb_id;

    @SerializedName("img_url")
    public String img;

    @SerializedName("interface_color")
    public String uicolor;

    @SerializedName("created_at")
    public String created_at;

    @SerializedName("email_verified_at")
    public String email_verified_at;

    /**
     * An id absent from the JSON leaves this int at 0, since a primitive cannot be null.
     */
    @SerializedName("id")
    public int id;


}
