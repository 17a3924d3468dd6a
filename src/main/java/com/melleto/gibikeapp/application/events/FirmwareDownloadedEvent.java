/*
 * Immutable record of a downloaded firmware with the serial, uuid, device address and firmware id
 * it belongs to. The isUpdate flag marks whether it is an update.
 */
package com.melleto.gibikeapp.application.events;

/**
 * Notify when a Bignay firmware was downloaded
 */
public final class FirmwareDownloadedEvent {

    public final String serial;
    public final String firmware;
    public final boolean isUpdate;
    public final String uuid;
    public final String deviceAddress;
    public final String firmwareId;

    /**
     * All six values are stored as given, with no checks, so null strings reach receivers
     * unchanged.
     */
    public FirmwareDownloadedEvent(String serial, String firmware, boolean isUpdate, String uuid,
                                   String deviceAddress, String firmwareId) {
        this.serial = serial;
        this.firmware = firmware;
        this.isUpdate = isUpdate;
        this.uuid = uuid;
        this.deviceAddress= deviceAddress;
        this.firmwareId = firmwareId;

    }

}
