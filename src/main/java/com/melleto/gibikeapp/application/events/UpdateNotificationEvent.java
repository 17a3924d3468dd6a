package com.melleto.gibikeapp.application.events;

/**
 * Notify to Update UI in Notification Screen
 */
public final class UpdateNotificationEvent {


    /**
     * No payload; the type alone asks the Notification Screen to refresh.
     */
    public UpdateNotificationEvent() {
    }

}
