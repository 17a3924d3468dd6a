/*
 * Describes one serial entry as the server returns it: its id, type and type name, creation and
 * update times, the Serial itself and its User. All of these are final and set once. Only owner
 * can change, and the constructor does not fill it, so it stays null until setOwner is called or
 * it is read from the reply.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;
import com.melleto.gibikeapp.model.entities.businessModels.serial.Serial;
import com.melleto.gibikeapp.model.entities.businessModels.user.User;

public final class SerialResponse {

    public String  owner;
    public final User user;

    /**
     * The snake_case keys created_on and updated_on map onto these shorter field names.
     */
    @SerializedName("created_on")
    public final long created;
    @SerializedName("updated_on")
    public final long updated;
    public final Serial serial;
    public final String type;
    public final String id;
    public final String type_name;



    public SerialResponse(User user,long created, long updated, Serial serial, String type, String id,
                          String type_name){
        this.user=user;
        this.created = created;
        this.updated = updated;
        this.serial = serial;
        this.type = type;
        this.id = id;
        this.type_name=type_name;
    }

    public long getCreated() {
        return created;
    }

    public long getUpdated() {
        return updated;
    }

    public Serial getSerial() {
        return serial;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getType_name() {
        return type_name;
    }

    public User getUser() {
        return user;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
