/*
 * Carries no data; its type alone signals a panic request.
 */
package com.melleto.gibikeapp.application.events;

/**
 * Notify Panic event
 */
public final class BignayHelpMessageEvent {


    public BignayHelpMessageEvent() {

    }
}
