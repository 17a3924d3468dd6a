/*
 * Wraps the user serials returned after a serial is registered; the annotation binds the JSON key
 * user_serials, and the getter returns the stored array, not a copy.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;

public class RegisterSerialResponse {
    @SerializedName("user_serials")
    private final UserSerial[]user_serials;

    public RegisterSerialResponse(UserSerial[]user_serials){
        this.user_serials=user_serials;
    }

    public UserSerial[] getUser_serials() {
        return user_serials;
    }
}
