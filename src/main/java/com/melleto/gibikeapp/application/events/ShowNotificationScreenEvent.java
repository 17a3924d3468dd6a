package com.melleto.gibikeapp.application.events;

import android.os.Bundle;

/**
 * Notify when Notification Screen should be shown
 */
public final class ShowNotificationScreenEvent {

    /**
     * The Bundle is passed through as given; it may be null.
     */
    public final Bundle bundle;

    public ShowNotificationScreenEvent(Bundle bundle) {
        this.bundle = bundle;
    }
}
