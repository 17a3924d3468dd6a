/*
 * Carries a downloaded Bitmap to receivers; the reference is stored, not copied.
 */
package com.melleto.gibikeapp.application.events;

import android.graphics.Bitmap;

/**
 * Notify when image downloaded
 */
public class ImageDownloadedEvent {
    public final Bitmap bitmap;

    public ImageDownloadedEvent(Bitmap bitmap) {
        this.bitmap = bitmap;

    }

}
