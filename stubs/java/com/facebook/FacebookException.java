// Stand-in for the Facebook SDK (com.facebook): sign-in and sharing need Facebook's servers and app.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
