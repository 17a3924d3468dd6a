/*
 * Thin wrapper over GiBikeApiService for friend and user lookups. fetchFriends is asynchronous and
 * delivers its result to the caller's Retrofit callback. filterFriends and filterUsers make
 * blocking calls and return the users array from the response.
 */
package com.melleto.gibikeapp.presenter.interactor;

import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.model.entities.transactionEntities.FriendsResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.squareup.otto.Bus;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.Callback;

@Singleton
public class FetchFriendInteractor {

    private final GiBikeApiService giBikeApiService;
    private final Bus bus;

    @Inject
    public FetchFriendInteractor(Bus bus, GiBikeApiService giBikeApiService) {
        this.bus = bus;
        this.giBikeApiService = giBikeApiService;
    }

    /**
     * The int is passed unchanged as the second argument of the friends request.
     */
    public void fetchFriends(String token,int searchPageTextView, Callback<FriendsResponse> friendsResponseCallback) {
        giBikeApiService.friends(token,searchPageTextView,friendsResponseCallback);
    }
    /**
     * Blocks the calling thread until the response arrives; constraint must be non-null because
     * toString() is called on it.
     */
    public Friend[] filterFriends(String token,CharSequence constraint) {
        FriendsResponse friendsResponse = giBikeApiService.filterFriends(token, constraint.toString());
        return friendsResponse.users;
    }
    public Friend[] filterUsers(String token,CharSequence constraint) {
        // Same pattern as filterFriends, but it calls the user search endpoint with two fixed true
        // flags.
        FriendsResponse friendsResponse = giBikeApiService.filterUsers(token, constraint.toString(), true, true);
        return friendsResponse.users;
    }

}
