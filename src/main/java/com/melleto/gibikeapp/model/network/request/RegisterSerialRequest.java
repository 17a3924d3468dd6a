/*
 * Wraps any number of serial entries, serialized as a "serials" JSON array; the varargs array is
 * stored as given.
 */
package com.melleto.gibikeapp.model.network.request;

public  final class RegisterSerialRequest {

    private final SerialRequest[] serials;

    public RegisterSerialRequest(SerialRequest... serials) {
        this.serials = serials;
    }

    public SerialRequest[] getSerials() {
        return serials;
    }
}
