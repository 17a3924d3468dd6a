package com.melleto.gibikeapp.application.events;

/**
 * print a basic dialog in UI when different event occurs
 */
public final class DialogMessageEvent {

    /**
     * Text for the dialog, stored as given with no null check.
     */
    public final String  message;

    public DialogMessageEvent(String message) {
        this.message=message;
    }

}
