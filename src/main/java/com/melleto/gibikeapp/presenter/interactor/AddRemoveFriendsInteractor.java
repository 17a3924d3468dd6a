/*
 * Adds or removes friends on the server from a background AsyncTask, then posts how many requests
 * succeeded on the event bus. Each method loops over the list and makes one direct service call
 * per friend with the caller's token. It logs and skips any RetrofitError, so one failure does not
 * stop the rest. The count is posted from onPostExecute, on the main thread, as an AddFriendsEvent
 * or a RemoveFriendsEvent.
 */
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

/**
 * Holds only the injected bus and service, so calls running at the same time share nothing else.
 */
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

    public void addFriends(final List<Friend> friends, final String token){
        // The list and token are captured here and read later on the background thread.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                int added = 0;
                final FriendsRequest.FriendRequest[] friendRequest = new FriendsRequest.FriendRequest[friends.size()];
                for (int i = 0; i<friends.size(); i++) {
                    // Each friend gets its own request holding just that friend's id, so three
                    // friends mean three calls.
                    FriendsRequest.FriendRequest param = new FriendsRequest.FriendRequest(friends.get(i).getId());
                    FriendsRequest friendsRequest = new FriendsRequest(param);
                    try {
                        giBikeApiService.addFriends(token, friendsRequest);
                        // Counts only calls that returned without a RetrofitError; three friends
                        // with one failure give 2.
                        added++;
                    } catch (RetrofitError error){
                        Logger.LOGE(TAG, "add friend", error);
                    }

                }
                return added;
            }

            @Override
            protected void onPostExecute(Integer added) {
                // Runs on the main thread after every request has finished. It posts the number
                // that succeeded.
                bus.post(new AddFriendsEvent(added));
            }
        }.execute();
    }

    /**
     * The list is read on the background thread, so callers must not change it until the event is
     * posted.
     */
    public void removeFriends(final List<Friend> friends, final String token) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                int removed = 0;
                // An empty list makes no calls, and 0 is posted.
                for (int i = 0; i < friends.size(); i++) {
                    try {
                        giBikeApiService.deleteFriends(token, friends.get(i).getId());
                        removed++;
                    } catch (RetrofitError error) {
                        Logger.LOGE(TAG, "remove friend", error);
                    }
                }
                return removed;
            }

            @Override
            protected void onPostExecute(Integer removed) {
                bus.post(new RemoveFriendsEvent(removed));
            }
        }.execute();
    }
}
