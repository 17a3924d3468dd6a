/*
 * Immutable firmware record parsed from JSON: payload data, file name, size, creation and update
 * times, the models it applies to, and its id. Each field has a getter. toString prints every
 * field, including the whole data string and the models array through Arrays.toString.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import java.util.Arrays;

public final class Firmware {

    private final String data;

    private final String filename;

    private final long size;

    private final long created_on;

    private final long updated_on;

    /**
     * getModels returns this same array, so a caller's changes to its elements are visible in this
     * object.
     */
    private final String[] models;

    private final String id;

    public Firmware(String data, String filename, long size, long created_on, long updated_on, String[] models, String id) {
        this.data = data;
        this.filename = filename;
        this.size = size;
        this.created_on = created_on;
        this.updated_on = updated_on;
        this.models = models;
        this.id = id;
    }

    public long getCreated_on() {
        return created_on;
    }

    public long getUpdated_on() {
        return updated_on;
    }

    public String getData() {
        return data;
    }

    public long getSize() {
        return size;
    }

    public String getFilename() {
        return filename;
    }

    public String getId() {
        return id;
    }

    public String[] getModels() {
        return models;
    }

    @Override
    public String toString() {
        // Because data is printed in full, a log line can be as long as the payload itself.
        return "Firmware{" +
                "data='" + data + '\'' +
                ", filename='" + filename + '\'' +
                ", size=" + size +
                ", created_on=" + created_on +
                ", updated_on=" + updated_on +
                ", models=" + Arrays.toString(models) +
                ", id='" + id + '\'' +
                '}';
    }

}
