/*
 * Holds one device serial record as parsed from JSON, with the multi-word keys mapped through
 * SerializedName. Creation time, update time, model, id and number are final. Activation date,
 * gibike id, device address and firmware id are not final and can be reassigned after
 * construction.
 */
package com.melleto.gibikeapp.model.entities.businessModels.serial;

import com.google.gson.annotations.SerializedName;

public final class Serial {

    @SerializedName(value = "created_on")
    public final long createOn;

    @SerializedName(value = "updated_on")
    public final long updatedOn;

    public final String model;

    public final String id;

    public final String number;

    @SerializedName(value = "activation_date")
    public long activationDate;

    @SerializedName(value = "gibike_id")
    public String gibikeId;

    @SerializedName(value = "device_address")
    public String deviceAddress;

    @SerializedName(value = "firmware")
    public String firmwareId;

    /**
     * Assigns every field in parameter order. The first parameter fills createOn, which is read
     * from the created_on key.
     */
    public Serial(long createOn, long updatedOn, String model, String id, String number, long activationDate, String gibikeId, String deviceAddress, String firmwareId) {
        this.createOn = createOn;
        this.updatedOn = updatedOn;
        this.model = model;
        this.id = id;
        this.number = number;
        this.activationDate = activationDate;
        this.gibikeId = gibikeId;
        this.deviceAddress = deviceAddress;
        this.firmwareId = firmwareId;
    }

}
