package com.sybenia.cantatu.utils.purchase.Utils;

/**
 * A completed in-app purchase: the product bought and the token that proves it.
 */
public class Purchase {
    String mSku;
    String mToken;

    public Purchase(String sku, String token) {
        mSku = sku;
        mToken = token;
    }

    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
}
