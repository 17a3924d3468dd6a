// Stand-in for the Facebook Android SDK 4.x: share.model.SharePhoto, a photo to share, built from
// a bitmap.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {

    /**
     * Has no getter here, unlike the SDK's getBitmap.
     */
    private final Bitmap bitmap;

    private SharePhoto(Builder builder) {
        this.bitmap = builder.bitmap;
    }

    public static class Builder {

        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
