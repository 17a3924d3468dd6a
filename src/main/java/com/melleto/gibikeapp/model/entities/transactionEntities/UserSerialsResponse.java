/*
 * One page of a user's serials, plus a second array for shared serials that is filled separately.
 * The key serials feeds user_serials and the key user_serials feeds sharedSerials, so field names
 * and keys do not match.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;

public class UserSerialsResponse {

    @SerializedName("serials")
    private final UserSerial[] user_serials;
    /**
     * getPages returns this per_page value, not a count of pages.
     */
    @SerializedName("per_page")
    private final int pages;
    private final int total;
    private final int page;
    /**
     * The constructor does not set this; it stays null until setSharedSerials runs or the reply
     * supplies the key.
     */
    @SerializedName("user_serials")
    private UserSerial[] sharedSerials;

    public UserSerialsResponse(UserSerial[] user_serial, int pages,int total,int page){
        this.user_serials=user_serial;
        this.pages=pages;
        this.total=total;
        this.page=page;
    }

    public int getPage() { return page;}

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

    public UserSerial[] getUser_serials() {
        return user_serials;
    }

    public void setSharedSerials(UserSerial[] sharedSerials){
        this.sharedSerials=sharedSerials;
    }

    public UserSerial[] getSharedSerials() {
        return sharedSerials;
    }
}
