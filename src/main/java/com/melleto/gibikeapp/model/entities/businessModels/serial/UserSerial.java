/*
 * Links a user to a serial. Gson fills and writes the server fields, and the transient fields hold
 * local state set through setters. getUserId reads the id through the nested User object, and Type
 * maps the "type" wire value both to JSON and to the stored column text.
 */
package com.melleto.gibikeapp.model.entities.businessModels.serial;

import com.google.gson.annotations.SerializedName;
import com.melleto.gibikeapp.model.entities.businessModels.user.User;

/**
 * Gson-mapped link between a user and a serial, as the serial endpoints return it. It is also
 * sent back as the body of a serial update, and it carries a row of the user_serial table (see
 * UserSerialValues). rowId, synced, lastFirmwareOperation and needsUpdate are local state only:
 * they are transient, so Gson neither reads nor writes them.
 */
public final class UserSerial {

    private String id;

    private String nickname;

    /**
     * The bike's picture, a base64 data URI.
     */
    private String avatar;

    private String owner;

    /**
     * Gson matches the JSON "type" value against the SerializedName names on the enum constants. A
     * value that matches no constant leaves this field null.
     */
    private Type type;

    @SerializedName(value = "type_name")
    private String typeName;

    /**
     * A nested User object rather than an id string, so the id is reached through getUserId.
     */
    private User user;

    /**
     * The JSON key is updated_on, while the field and its accessors are called updated.
     */
    @SerializedName(value = "updated_on")
    private long updated;

    /**
     * Epoch milliseconds. 0 means the serial does not expire.
     */
    @SerializedName(value = "expiration_date")
    private long expirationDate;

    /**
     * A nested Serial object that Gson reads and writes as part of the same body.
     */
    private Serial serial;

    /**
     * Starts at 0 and changes only through setRowId.
     */
    private transient int rowId;

    /**
     * Starts false, so a freshly parsed object reads as not synced until setSynced(true) is
     * called.
     */
    private transient boolean synced;

    /**
     * "install", "update" or "" for none.
     */
    private transient String lastFirmwareOperation;

    /**
     * Starts false and changes only through setNeedsUpdate.
     */
    private transient boolean needsUpdate;

    public UserSerial() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The id of the user this link belongs to, or null when there is no user.
     */
    public String getUserId() {
        // Returns null instead of throwing when user is null.
        return user == null ? null : user.getId();
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Serial getSerial() {
        return serial;
    }

    public void setSerial(Serial serial) {
        this.serial = serial;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public String getLastFirmwareOperation() {
        return lastFirmwareOperation;
    }

    public void setLastFirmwareOperation(String lastFirmwareOperation) {
        this.lastFirmwareOperation = lastFirmwareOperation;
    }

    public boolean isNeedsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    /**
     * How the user holds the serial. The type names are the same wire values SerialRequest.Type
     * sends, and Gson maps the "type" key to a constant by them. The type column of user_serial
     * stores the type name.
     */
    public enum Type {
        /**
         * Matching is case-sensitive: "owned" is lower case and "Shared" is capitalised, so the
         * JSON must use exactly these spellings.
         */
        @SerializedName("owned")
        OWNER("owned"),
        @SerializedName("Shared")
        SHARED("Shared");

        /**
         * Repeats each constant's serialized name so that code can get the wire text directly
         * through getTypeName, without going through Gson.
         */
        private final String typeName;

        Type(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }

}
