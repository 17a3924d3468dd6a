package com.melleto.gibikeapp.application.events;

/**
 * Notify to Service when current ride distance should be reset
 */
public final class ResetDistanceEvent {

}
