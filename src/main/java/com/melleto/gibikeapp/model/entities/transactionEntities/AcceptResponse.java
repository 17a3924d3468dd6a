/*
 * Immutable response for an accepted request, holding the sender id (user_from), receiver id
 * (user_to), status and id.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;

public final class AcceptResponse {

    @SerializedName(value = "user_from")
    public final String userFrom;

    public final String status;

    @SerializedName(value = "user_to")
    public final String userTo;

    public final String id;

    public AcceptResponse(String userFrom, String status, String userTo, String id) {
        this.userFrom = userFrom;
        this.status = status;
        this.userTo = userTo;
        this.id = id;
    }
}
