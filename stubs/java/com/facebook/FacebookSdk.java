// Stand-in for the Facebook SDK (com.facebook): sign-in and sharing need Facebook's servers and app.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** The stand-in keeps no connection and reads no app id, so there is nothing to set up. */
    public static void sdkInitialize(Context context) {
    }
}
