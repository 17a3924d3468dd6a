package com.melleto.gibikeapp.application.events;

import android.os.Bundle;

/**
 * Notify when the user data fetch started at launch has ended. The Bundle holds the task's
 * results on success and is null on failure.
 */
public final class UserDataFetchedEvent {

    private final Bundle data;

    public UserDataFetchedEvent(Bundle data) {
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }
}
