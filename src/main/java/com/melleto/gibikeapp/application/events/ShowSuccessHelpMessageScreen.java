package com.melleto.gibikeapp.application.events;

/**
 * Notify when user wants to show a result after requesting a  panic situation
 */
public class ShowSuccessHelpMessageScreen {


    /**
     * No payload; the type alone asks for the panic result screen.
     */
    public ShowSuccessHelpMessageScreen( ) {

    }
}
