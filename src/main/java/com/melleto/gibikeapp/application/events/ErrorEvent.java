/*
 * Carries an error message with an optional title.
 */
package com.melleto.gibikeapp.application.events;

/**
 * Notify when a error has occurred
 */
public final class ErrorEvent {

    public final String title;
    public final String message;

    /**
     * The one-argument form sets title to an empty string rather than null.
     */
    public ErrorEvent(String message) {
        this.title= "";
        this.message = message;
    }
    public ErrorEvent(String title, String message) {
        this.title= title;
        this.message = message;
    }

}
