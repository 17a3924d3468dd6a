/*
 * Registers one device for notifications: Gson writes the single Device object under the key
 * "devices", with "device_id" and "type" inside.
 */
package com.melleto.gibikeapp.model.network.request;

import com.google.gson.annotations.SerializedName;

public final class NotificationRegisterRequest {
    @SerializedName("devices")
    private final Device device;

    public NotificationRegisterRequest(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public final static class Device {
        @SerializedName("device_id")
        private final String deviceId;
        private final String type;


        /**
         * Both values are stored as given; nothing here checks them for null or format.
         */
        public Device(String deviceId, String type) {

            this.deviceId = deviceId;
            this.type = type;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getType() {
            return type;
        }
    }
}
