/*
 * Immutable registration reply with creation and update times as longs plus a device id; it has no
 * getters, so only reflection can reach its private fields.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

public final class NotificationRegisterResponse {
    private final long createdOn;
    private final long updatedOn;
    private final String deviceId;

    public NotificationRegisterResponse(long createdOn, long updatedOn, String deviceId) {
        this.createdOn = createdOn;
        this.updatedOn = updatedOn;
        this.deviceId = deviceId;
    }
}
