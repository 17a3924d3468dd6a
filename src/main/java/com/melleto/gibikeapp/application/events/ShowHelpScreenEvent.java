package com.melleto.gibikeapp.application.events;

/**
 * Notify when Help Fragment should be shown
 */
public final class ShowHelpScreenEvent {

    /**
     * No payload; the type alone asks for the Help Fragment.
     */
    public ShowHelpScreenEvent() {
    }

}
