package com.melleto.gibikeapp.application.events;

import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;

/**
 * Notify when current user requests a friend profile detail
 */
public final class ShowFriendProfileEvent {


    /**
     * The Friend is passed by reference; the event adds no copy or check.
     */
    public final Friend friend;

    public ShowFriendProfileEvent(Friend friend) {
        this.friend=friend;
    }

}
