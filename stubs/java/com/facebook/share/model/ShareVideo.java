// Stand-in for the Facebook SDK (com.facebook): sign-in and sharing need Facebook's servers and app.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {

    private final Uri localUrl;

    private ShareVideo(Uri localUrl) {
        this.localUrl = localUrl;
    }

    /** Read by the stand-in ShareDialog. */
    public Uri getLocalUrl() {
        return localUrl;
    }

    public static class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(localUrl);
        }
    }
}
