package com.melleto.gibikeapp.application.events;

import android.os.Bundle;

/**
 * Event to notify when a Profile edition was done correctly
 */
public final class EditProfileDone {

    /**
     * The Bundle is kept by reference, and the field may be reassigned.
     */
    public Bundle extras;

    public EditProfileDone(Bundle extras) {
        this.extras = extras;
    }
}
