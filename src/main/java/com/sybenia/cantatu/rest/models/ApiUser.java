/*
 * Holds user fields for Gson and Parceler; color is set from colorServer by setColorBasedOnServer.
 */
package com.sybenia.cantatu.rest.models;

import com.sybenia.cantatu.utils.Utility;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ApiUser {

    @SerializedName("name")
    public String name;
    public String mail;
    public String pass;

    public String coupon;

    @SerializedName("gdpr")
    public int gdpr;

    // color code derived from colorServer
    public int color;

    public String colorServer;

    /**
     * A null colorServer gives Utility.COLOR_INTERFACE_RED; anything else goes through
     * Utility.getColorCodeFromServerCode.
     */
    public void setColorBasedOnServer() {
        if( colorServer == null ) {
            color = Utility.COLOR_INTERFACE_RED;
        } else {
            color = Utility.getColorCodeFromServerCode(colorServer);
        }
    }
}
