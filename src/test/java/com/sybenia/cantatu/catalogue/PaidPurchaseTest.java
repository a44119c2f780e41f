/*
 * Replaces IabHelper.launchPurchaseFlow with a Robolectric shadow that reports a completed
 * purchase, then buys song 2 as a new user and runs the purchase screen through Shop.purchase. The
 * package is listed under instrumentedPackages so the shadow applies to the app's own IabHelper
 * class. The paid result should lead to the player choice dialog and to song 2 being the only song
 * the server lists for that user.
 */
package com.sybenia.cantatu.catalogue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sybenia.cantatu.CoreActivity;
import com.sybenia.cantatu.utils.purchase.Utils.IabHelper;
import com.sybenia.cantatu.utils.purchase.Utils.IabResult;
import com.sybenia.cantatu.utils.purchase.Utils.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A song bought and paid: test code alone makes the billing answer paid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaidPurchaseTest.PaidBilling.class, instrumentedPackages = "com.sybenia.cantatu.utils.purchase.Utils")
public class PaidPurchaseTest {

    /** The billing service reporting, a moment later, that the item was bought. */
    @Implements(IabHelper.class)
    public static class PaidBilling {
        @Implementation
        protected void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                          IabHelper.OnIabPurchaseFinishedListener listener) {
            // Posting to the main looper delivers the answer after launchPurchaseFlow has
            // returned; the nanoTime suffix gives each order a distinct id.
            new Handler(Looper.getMainLooper()).post(() -> listener.onIabPurchaseFinished(
                    new IabResult(0, "Acquisto completato"), new Purchase(sku, "ordine" + System.nanoTime())));
        }
    }

    @Test
    public void aPaidSongIsRegisteredVerifiedAgainAndOffered() throws Exception {
        String token = Shop.freshUser();
        CoreActivity core = Shop.buySong2(token);
        Shop.purchase(core);

        assertNotNull(Shop.dialog(core, "choice_player_dialog"));
        assertEquals(Collections.singletonList(2), Shop.owned(token));
    }
}
