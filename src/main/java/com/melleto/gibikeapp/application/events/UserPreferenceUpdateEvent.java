package com.melleto.gibikeapp.application.events;

/**
 * notify when user preference is updated in PreferenceFragment
 */
public final class UserPreferenceUpdateEvent {


    /**
     * No payload, unlike UserPreferenceEvent, which carries the Preference itself.
     */
    public UserPreferenceUpdateEvent() {
    }
}
