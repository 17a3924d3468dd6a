package com.melleto.gibikeapp.application.events;

/**
 * Notify when Preferences Screen should be shown
 */
public final class ShowMySettingsScreenEvent {

    /**
     * No payload; the type alone asks for the Preferences Screen.
     */
    public ShowMySettingsScreenEvent() {
    }

}
