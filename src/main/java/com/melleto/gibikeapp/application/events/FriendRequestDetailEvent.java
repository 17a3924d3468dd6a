package com.melleto.gibikeapp.application.events;

import com.melleto.gibikeapp.model.entities.transactionEntities.FriendConnectionRequest;

/**
 * Notify when a friend request was selected to observe detail
 */
public final class FriendRequestDetailEvent {

    /**
     * Only the nested FriendConnection entry is kept, not the whole request, and by reference.
     */
    public final FriendConnectionRequest.FriendConnection friend;

    public FriendRequestDetailEvent(FriendConnectionRequest.FriendConnection friend) {
        this.friend = friend;
    }
}
