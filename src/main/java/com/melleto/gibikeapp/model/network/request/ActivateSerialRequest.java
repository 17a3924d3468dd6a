/*
 * Immutable JSON body that sends a device address, an id under "gibike_id" and a firmware value
 * under "firmware"; the getters only read back what the constructor stored.
 */
package com.melleto.gibikeapp.model.network.request;

import com.google.gson.annotations.SerializedName;

public final class ActivateSerialRequest {
    @SerializedName("device_address")
    private final String deviceAddress;

    @SerializedName("gibike_id")
    private final String uuid;
    @SerializedName("firmware")
    private final String firmwareId;

    /**
     * The parameter order is uuid, address, firmware, which differs from the field order, so check
     * positions when calling.
     */
    public ActivateSerialRequest(String uuid, String deviceAddress, String firmwareId) {
        this.uuid = uuid;
        this.deviceAddress = deviceAddress;
        this.firmwareId = firmwareId;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFirmwareId() {
        return firmwareId;
    }
}
