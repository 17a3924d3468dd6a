package com.melleto.gibikeapp.application.events;

import android.support.v4.app.Fragment;

/**
 * Notify when user selected an item in Notification Screen
 */
public final class ShowNotificationDetailScreen {

    /**
     * Carries a ready-built Fragment instance rather than data to build one.
     */
    public final Fragment fragment;

    public ShowNotificationDetailScreen(Fragment fragment) {
        this.fragment = fragment;
    }
}
