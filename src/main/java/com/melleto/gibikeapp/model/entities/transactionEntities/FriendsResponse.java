/*
 * One page of friends: the Friend array plus total, perPage and page. Unlike per_page in
 * CityResponse, perPage has no SerializedName mapping.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;

public final class FriendsResponse {

    public final Friend[] users;

    public final int total;

    public final int perPage;

    public final int page;

    public FriendsResponse(Friend[] users, int total, int perPage, int page) {
        this.users = users;
        this.total = total;
        this.perPage = perPage;
        this.page = page;
    }

}
