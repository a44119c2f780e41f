// Stand-in for the Facebook SDK (com.facebook): sign-in and sharing need Facebook's servers and app.
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {

    private final ShareVideo video;

    private ShareVideoContent(ShareVideo video) {
        this.video = video;
    }

    /** Read by the stand-in ShareDialog. */
    public ShareVideo getVideo() {
        return video;
    }

    public static class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video);
        }
    }
}
