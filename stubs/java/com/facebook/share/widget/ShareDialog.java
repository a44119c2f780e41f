// Stand-in for the Facebook SDK (com.facebook): sign-in and sharing need Facebook's servers and app.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareVideoContent;

import java.io.File;

/**
 * Shows video content: there is no Facebook app to hand it to, so showing checks that the local
 * video file is there, tells the user in a toast what was posted and reports the outcome to the
 * registered callback at once.
 */
public class ShareDialog {

    private final Activity activity;
    private final Fragment fragment;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public ShareDialog(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareVideoContent.class.isAssignableFrom(contentType);
    }

    public void show(ShareContent content) {
        if (callback == null) {
            return;
        }
        Uri uri = null;
        if (content instanceof ShareVideoContent && ((ShareVideoContent) content).getVideo() != null) {
            uri = ((ShareVideoContent) content).getVideo().getLocalUrl();
        }
        if (uri == null || uri.getPath() == null) {
            callback.onError(new FacebookException("Nessun video da condividere"));
        } else if (!new File(uri.getPath()).isFile()) {
            callback.onError(new FacebookException("Video non trovato: " + uri.getPath()));
        } else {
            Context context = activity != null ? activity : fragment.getActivity();
            Toast.makeText(context, "Video condiviso su Facebook: " + uri.getLastPathSegment(), Toast.LENGTH_LONG).show();
            callback.onSuccess(new Sharer.Result());
        }
    }
}
