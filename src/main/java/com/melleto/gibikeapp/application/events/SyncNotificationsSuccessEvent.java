package com.melleto.gibikeapp.application.events;

/**
 * notify when notifications were synced successfully
 */
public class SyncNotificationsSuccessEvent {


    /**
     * No payload; failure is not reported through this event.
     */
    public SyncNotificationsSuccessEvent() {
    }
}
