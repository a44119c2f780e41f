// Stand-in for the Facebook SDK (com.facebook): sign-in and sharing need Facebook's servers and app.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Holds the session of the one stand-in account: signIn starts it (or returns the running one),
 * logOut forgets it.
 */
public class LoginManager {

    /** The token the stand-in account signs in with; the backend binds its user to it. */
    static final String STANDIN_TOKEN = "fb-standin-token";

    private static LoginManager instance;

    private AccessToken currentToken;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Used by the stand-in LoginButton. */
    public synchronized AccessToken signIn() {
        if (currentToken == null) {
            currentToken = new AccessToken(STANDIN_TOKEN);
        }
        return currentToken;
    }

    public synchronized void logOut() {
        currentToken = null;
    }
}
