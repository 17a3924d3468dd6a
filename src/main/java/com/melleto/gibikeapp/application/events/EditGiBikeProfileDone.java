package com.melleto.gibikeapp.application.events;

import android.os.Bundle;

/**
 * Event to notify when a Bignay Profile edition was done correctly
 */
public final class EditGiBikeProfileDone {


    /**
     * The Bundle is kept by reference, and the field may be reassigned.
     */
    public Bundle extras;

    public EditGiBikeProfileDone(Bundle extras) {
        this.extras = extras;
    }
}
