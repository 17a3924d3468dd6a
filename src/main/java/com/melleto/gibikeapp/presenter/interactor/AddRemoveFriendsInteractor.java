package com.melleto.gibikeapp.presenter.interactor;

import android.os.AsyncTask;

import com.melleto.gibikeapp.application.events.AddFriendsEvent;
import com.melleto.gibikeapp.application.events.RemoveFriendsEvent;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.FriendsRequest;
import com.squareup.otto.Bus;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.RetrofitError;

@Singleton
public final class AddRemoveFriendsInteractor {

    private final static String TAG = Logger.makeLogTag(AddRemoveFriendsInteractor.class);

    private final Bus bus;
    private final GiBikeApiService giBikeApiService;

    @Inject
    public AddRemoveFriendsInteractor(Bus bus, GiBikeApiService giBikeApiService) {
        this.bus = bus;
        this.giBikeApiService = giBikeApiService;
    }

    /**
     * Sends one add request per friend on a background thread. A failed request is logged and
     * skipped, so the remaining requests still go out.
     */
    public void addFriends(final List<Friend> friends, final String token){
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                final FriendsRequest.FriendRequest[] friendRequest = new FriendsRequest.FriendRequest[friends.size()];
                for (int i = 0; i<friends.size(); i++) {
                    FriendsRequest.FriendRequest param = new FriendsRequest.FriendRequest(friends.get(i).getId());
                    // Each request wraps a single friend, so n friends make n sequential network
                    // calls.
                    FriendsRequest friendsRequest = new FriendsRequest(param);
                    try {
                        giBikeApiService.addFriends(token, friendsRequest);
                    } catch (RetrofitError error){
                        Logger.LOGE(TAG, "add friend", error);
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the main thread after every request has finished. It posts the requested
                // count, not the number that succeeded.
                bus.post(new AddFriendsEvent(friends.size()));
            }
        }.execute();
    }

    /**
     * The list is read on the background thread and again in onPostExecute, so callers must not
     * change it in between.
     */
    public void removeFriends(final List<Friend> friends, final String token) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                for (int i = 0; i < friends.size(); i++) {
                    try {
                        giBikeApiService.deleteFriends(token, friends.get(i).getId());
                    } catch (RetrofitError error) {
                        Logger.LOGE(TAG, "remove friend", error);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                bus.post(new RemoveFriendsEvent(friends.size()));
            }
        }.execute();
    }
}
