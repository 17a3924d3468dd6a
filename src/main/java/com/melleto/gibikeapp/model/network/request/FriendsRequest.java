/*
 * Friend request body that Gson nests as "friend_request" containing one "to" string; the outer
 * getter returns that inner object unchanged.
 */
package com.melleto.gibikeapp.model.network.request;

import com.google.gson.annotations.SerializedName;

public final class FriendsRequest {
    @SerializedName("friend_request")
    private final FriendRequest friend;

    public FriendsRequest(FriendRequest friend) {
        this.friend = friend;
    }

    public FriendRequest getFriends() {
        return friend;
    }

    public static final class FriendRequest {
        private final String to;

        public FriendRequest(String to) {
            this.to = to;
        }

        public String getTo() {
            return to;
        }
    }
}
