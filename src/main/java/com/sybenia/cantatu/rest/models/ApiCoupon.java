/*
 * Gson fills coupon and status from same-named JSON keys, and ApiCoupon$$Parcelable carries both
 * fields.
 */
package com.sybenia.cantatu.rest.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ApiCoupon {
    @SerializedName("coupon")
    public String coupon;

    @SerializedName("status")
    public String status;

    public ApiCoupon() {}
}
