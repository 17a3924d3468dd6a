package com.melleto.gibikeapp.application.events;

/**
 * Notify when a Share route request is rejceted correctly
 */
public final  class ShareRouteRejecttRequestEvent {

    /**
     * No payload; the rejected route request is not identified here.
     */
    public ShareRouteRejecttRequestEvent() {
    }

}
