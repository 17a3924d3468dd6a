package com.melleto.gibikeapp.application.events;

import com.melleto.gibikeapp.model.entities.transactionEntities.FriendsResponse;

/**
 * Notify when get a fetch friends transaction was performed
 */
public final class FetchFriendEvent {

    /**
     * Response of the fetch friends transaction, kept by reference and possibly null.
     */
    public final FriendsResponse friendsResponse;

    public FetchFriendEvent(FriendsResponse friendsResponse) {
       this.friendsResponse=friendsResponse;
    }
}
