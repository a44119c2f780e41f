// Stand-in for the Facebook SDK (com.facebook): sign-in and sharing need Facebook's servers and app.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
