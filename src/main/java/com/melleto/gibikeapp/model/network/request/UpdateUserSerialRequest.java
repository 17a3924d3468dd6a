/*
 * Wraps one user serial model under the key "serial", so Gson nests its fields inside that object.
 */
package com.melleto.gibikeapp.model.network.request;

import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;

public final class UpdateUserSerialRequest {

    private final UserSerial serial;

    public UpdateUserSerialRequest(UserSerial serial) {
        this.serial = serial;
    }

    public UserSerial getSerial() {
        return serial;
    }
}
