// Stand-in for the Facebook SDK (com.facebook): sign-in and sharing need Facebook's servers and app.
package com.facebook;

import android.content.Intent;

/**
 * The stand-in LoginButton and ShareDialog report to their callbacks directly, without starting
 * another activity, so no activity result is ever theirs.
 */
public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
