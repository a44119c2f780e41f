// Stand-in for the Play in-app billing helper: there is no billing service here, so setup succeeds
// and every purchase flow answers unpaid.
package com.sybenia.cantatu.utils.purchase.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    /** Play billing's "billing unavailable" response code. */
    private static final int BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup completato"));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE,
                "Servizio di pagamento non disponibile: " + sku + " non acquistato"), null);
    }

    /** No purchase screen is ever started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_UNAVAILABLE,
                    "Servizio di pagamento non disponibile: niente da consumare"));
        }
    }

    /** Nothing is bound, so nothing is released. */
    public void dispose() {
    }
}
