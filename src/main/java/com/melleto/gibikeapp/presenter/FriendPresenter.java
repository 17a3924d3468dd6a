/*
 * Gives the friends screen search and add/remove operations by passing the session token to the
 * fetch and add/remove interactors. The token is read from SharedPreferences under the shared
 * token key, with an empty-string fallback. It is read again on every call rather than cached, so
 * each request uses whatever token is stored at that moment. The Presenter lifecycle methods do
 * nothing here.
 */
package com.melleto.gibikeapp.presenter;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.presenter.interactor.AddRemoveFriendsInteractor;
import com.melleto.gibikeapp.presenter.interactor.FetchFriendInteractor;

import java.util.List;

import javax.inject.Inject;

@ActivityScope
public class FriendPresenter implements Presenter {

    private final SharedPreferences preferences;
    private final FetchFriendInteractor fetchFriendInteractor;
    private final AddRemoveFriendsInteractor addRemoveFriendsInteractor;

    @Inject
    public FriendPresenter(SharedPreferences preferences, FetchFriendInteractor fetchFriendInteractor, AddRemoveFriendsInteractor addRemoveFriendsInteractor) {
        this.preferences = preferences;
        this.fetchFriendInteractor = fetchFriendInteractor;
        this.addRemoveFriendsInteractor = addRemoveFriendsInteractor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }


    /**
     * Returns whatever array the fetch interactor produces for the constraint; this presenter does
     * no filtering of its own.
     */
    public Friend[]  filterFriends(CharSequence constraint) {
        String prefToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        return fetchFriendInteractor.filterFriends(prefToken, constraint);
    }
    
    /**
     * Same path as filterFriends, but through the interactor's user search.
     */
    public Friend[] filterUsers(CharSequence constraint) {
        String prefToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        return fetchFriendInteractor.filterUsers(prefToken, constraint);
    }

    /**
     * The Friend list is passed through unchanged, with the token as the second argument.
     */
    public void addFriends(List<Friend> friendIds) {
        String prefToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        addRemoveFriendsInteractor.addFriends(friendIds, prefToken);
    }

    public void removeFriends(List<Friend> friendIds) {
        String token = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        addRemoveFriendsInteractor.removeFriends(friendIds, token);
    }
}
