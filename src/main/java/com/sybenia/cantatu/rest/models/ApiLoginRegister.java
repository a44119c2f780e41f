package com.sybenia.cantatu.rest.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of login, Facebook login and registration; new_user is only set for a user just created.
 */
public class ApiLoginRegister {
    @SerializedName("status")
    public String status;

    @SerializedName("user")
    public ApiUser user;

    @SerializedName("coupon")
    public String coupon;

    @SerializedName("new_user")
    public Boolean new_user;

    @SerializedName("token")
    public String token;
}
