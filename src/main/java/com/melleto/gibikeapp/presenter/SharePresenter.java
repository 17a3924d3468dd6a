/*
 * Presents friend lookup and the sharing of routes and GiBikes for a ShareView. Each action reads
 * the latest access token from the injected SharedPreferences, getting an empty string when none
 * is stored. It then builds the matching request object and hands it to an interactor, together
 * with the GiBike API service where one is needed. Friend fetches report back by posting a
 * FetchFriendEvent or an ErrorEvent on the view's bus. The share and borrow calls return nothing,
 * so their results must arrive through the interactors. Most actions call showProgress and leave
 * hiding it to whatever receives the results.
 */
package com.melleto.gibikeapp.presenter;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.application.events.ErrorEvent;
import com.melleto.gibikeapp.application.events.FetchFriendEvent;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.model.entities.transactionEntities.FriendsResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.model.network.request.BorrowGiBikeRequest;
import com.melleto.gibikeapp.model.network.request.ShareGiBikeRequest;
import com.melleto.gibikeapp.model.network.request.ShareRouteRequest;
import com.melleto.gibikeapp.presenter.interactor.FetchFriendInteractor;
import com.melleto.gibikeapp.presenter.interactor.ShareInteractor;
import com.melleto.gibikeapp.presenter.interactor.StaticMapInteractor;
import com.melleto.gibikeapp.view.viewInterfaces.ShareView;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@ActivityScope
public class SharePresenter implements Presenter {

    private final SharedPreferences preferences;
    private final GiBikeApiService giBikeApiService;
    private final GoogleService googleService;
    private final FetchFriendInteractor fetchFriendInteractor;
    private final StaticMapInteractor staticMapInteractor;
    private final ShareInteractor shareInteractor;
    private final ShareView view;

    @Inject
    public SharePresenter(ShareView view,
                          GiBikeApiService giBikeApiService,
                          SharedPreferences preferences,
                          GoogleService googleService,
                          FetchFriendInteractor fetchFriendInteractor,
                          StaticMapInteractor staticMapInteractor,
                          ShareInteractor shareInteractor
    ) {
        this.view = view;
        this.preferences = preferences;
        this.giBikeApiService = giBikeApiService;
        this.googleService = googleService;
        this.fetchFriendInteractor = fetchFriendInteractor;
        this.staticMapInteractor = staticMapInteractor;
        this.shareInteractor = shareInteractor;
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
     * firstElement is passed unchanged to the interactor. Unlike SerialPresenter, this makes no
     * empty-token check, so an empty token is sent as is.
     */
    public void fetchFriends(final int firstElement) {
        final String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");

        // The callback reads view.getBus() only when the response arrives, so the event goes to
        // whatever bus the view returns at that moment.
        fetchFriendInteractor.fetchFriends(latestToken, firstElement, new Callback<FriendsResponse>() {
            @Override
            public void success(FriendsResponse friendsResponse, Response response) {
                view.getBus().post(new FetchFriendEvent(friendsResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                // Only the message text of the Retrofit error is forwarded; the rest of the error
                // object is dropped.
                view.getBus().post(new ErrorEvent(error.getMessage()));
            }
        });


    }

    /**
     * Nothing is returned here; this method only shows progress and starts the interactor.
     */
    public void getStaticMap(final String url) {
        view.showProgress();
        staticMapInteractor.resolveStaticMap(url);
    }

    public void shareRoute(final String friendId, final String routeId) {
        final String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        final ShareRouteRequest.ShareRoute shareRoute = new ShareRouteRequest.ShareRoute(friendId, routeId);
        final ShareRouteRequest shareRouteRequest = new ShareRouteRequest(shareRoute);
        // Progress is shown after the request is handed over, whereas the GiBike methods show it
        // first.
        shareInteractor.shareRoute(latestToken, shareRouteRequest, giBikeApiService);
        view.showProgress();

    }

    /**
     * Returns the interactor's array for the search text directly to the caller.
     */
    public Friend[] filterFriends(final CharSequence contactToSearch) {
        final String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        return fetchFriendInteractor.filterFriends(latestToken, contactToSearch);

    }

    public void shareGiBike(final String userId, final String userFullName, final String idGiBike, final long expirationDate) {
        view.showProgress();
        final String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        // Converts milliseconds to whole seconds by integer division, so 90500 becomes 90 and the
        // fraction of a second is dropped. The result is sent as a decimal string.
        final long expirationDateFormat = expirationDate / 1000;
        final ShareGiBikeRequest shareGiBikeRequest = new ShareGiBikeRequest(new ShareGiBikeRequest.ShareGiBikeWithExpiration(String.valueOf(expirationDateFormat), userId, idGiBike));
        shareInteractor.shareGiBike(latestToken, shareGiBikeRequest, giBikeApiService);

    }

    /**
     * Variant without an expiration. It sends a ShareGiBike body instead of
     * ShareGiBikeWithExpiration, through the same interactor call.
     */
    public void shareGiBike(final String userId, final String userFullName, final String idGiBike) {
        view.showProgress();
        final String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");

        final ShareGiBikeRequest shareGiBikeRequest = new ShareGiBikeRequest(new ShareGiBikeRequest.ShareGiBike(userId, idGiBike));
        shareInteractor.shareGiBike(latestToken, shareGiBikeRequest, giBikeApiService);
    }

    /**
     * Borrow request without an expiry, sent through the same interactor call as the timed variant
     * below.
     */
    public void loanGiBike(final String idGiBike) {
        view.showProgress();
        final String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        final BorrowGiBikeRequest borrowGiBikeRequest = new BorrowGiBikeRequest(new BorrowGiBikeRequest.BorrowGiBike(idGiBike));
        shareInteractor.borrowGiBike(latestToken, borrowGiBikeRequest, giBikeApiService);
    }

    public void loanGiBike(final String idGiBike, final long expirationDate) {
        view.showProgress();
        final String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        // Same millisecond-to-second conversion as in shareGiBike: 2999 becomes 2.
        final long expirationDateFormat = expirationDate / 1000;
        final BorrowGiBikeRequest borrowGiBikeRequest = new BorrowGiBikeRequest(new BorrowGiBikeRequest.BorrowGiBikeWithExpiration(String.valueOf(expirationDateFormat), idGiBike));
        shareInteractor.borrowGiBike(latestToken, borrowGiBikeRequest, giBikeApiService);

    }
}
