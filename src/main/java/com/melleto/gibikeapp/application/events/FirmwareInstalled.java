package com.melleto.gibikeapp.application.events;

/**
 * Notify that a Bignay firmware was installed
 */
public final class FirmwareInstalled {

    /**
     * No payload; only the type tells receivers the install finished.
     */
    public FirmwareInstalled() {
    }
}
