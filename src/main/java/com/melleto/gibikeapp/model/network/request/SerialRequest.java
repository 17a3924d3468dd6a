/*
 * Pairs a serial with its type label for serial registration.
 */
package com.melleto.gibikeapp.model.network.request;

public final class SerialRequest {
    private final String type;
    private final String serial;

    public SerialRequest(String type, String serial) {
        this.type = type;
        this.serial = serial;
    }

    /**
     * The arguments come in the opposite order to the String constructor, and the enum supplies
     * the label, so OWNER sends "owned" and SHARED sends "Shared".
     */
    public SerialRequest(String serial, Type type) {
        this.serial = serial;
        this.type = type.getType();
    }

    public String getType() {
        return type;
    }

    public String getSerial() {
        return serial;
    }

    public enum Type {
        OWNER("owned"),
        SHARED("Shared");

        Type(String type) {
            this.type = type;
        }

        private String type;

        public String getType() {
            return type;
        }
    }
}
