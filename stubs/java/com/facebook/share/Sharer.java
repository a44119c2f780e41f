// Stand-in for the Facebook SDK (com.facebook): sign-in and sharing need Facebook's servers and app.
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
