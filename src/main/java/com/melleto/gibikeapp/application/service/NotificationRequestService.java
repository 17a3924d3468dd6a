/*
 * Handles accept and reject taps on request notifications. Each start cancels a system
 * notification, picks a handler from the integer request id extra, and makes the matching accept
 * or reject call on the API service with a callback. On success, the callback deletes the stored
 * notification row through the content resolver. Bike and route requests then queue a
 * SyncUserSerialsTask on TaskExecutorService, whose result is posted on the Otto bus; accepted
 * friend requests post FriendsUpdatedEvent instead. On failure, handleError deletes the row only
 * when the error body reports code 400 or 404.
 */
package com.melleto.gibikeapp.application.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.events.FriendsUpdatedEvent;
import com.melleto.gibikeapp.application.events.SyncUserSerialsEvent;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.data.notification.NotificationPersistenceContract;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.entities.businessModels.error.DetailError;
import com.melleto.gibikeapp.model.entities.transactionEntities.FriendConnectionRequest;
import com.melleto.gibikeapp.model.entities.transactionEntities.SerialResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.ShareRequestResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.tasks.SyncUserSerialsTask;
import com.melleto.gibikeapp.model.tasks.Task;
import com.melleto.gibikeapp.model.tasks.TaskConstant;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationRequestService extends Service implements TaskConstant,TaskConstant.NotificationExtra{

    private static final String TAG = Logger.makeLogTag(NotificationRequestService.class);

    /**
     * Assigned in onCreate from the application component; every accept and reject call goes
     * through it.
     */
    private GiBikeApiService giBikeApiService;

    /**
     * Otto bus that carries FriendsUpdatedEvent directly and SyncUserSerialsEvent from the sync
     * result receiver.
     */
    private Bus bus;

    /**
     * Read only by syncGiBikes, for the refresh token; the access token there comes from a second
     * SharedPreferences lookup.
     */
    private SharedPreferences preferences;

    /**
     * Package-visible rather than private because NotificationRequestService_MembersInjector
     * assigns it directly; filled by the inject call at the end of onCreate.
     */
    @Inject
    UserSerialRepository userSerialRepository;

    @Override
    public void onCreate() {
        super.onCreate();

        // All collaborators must be set here, before onStartCommand runs, because the handlers and
        // callbacks use them directly.
        giBikeApiService = GiBikeApplication.instance(this).provideApplicationComponent().giBikeService();
        bus = GiBikeApplication.instance(this).provideApplicationComponent().bus();
        preferences = GiBikeApplication.instance(this).provideApplicationComponent().sharedPreferences();

        // Injection comes last and only fills the annotated field; the three fields above are
        // fetched by hand.
        GiBikeApplication.instance(this).provideApplicationComponent().inject(this);
    }

    /**
     * Started-only service: returning null means clients cannot bind, so all work arrives through
     * onStartCommand intents.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Bundle extra = intent.getExtras();

        int notificationId = extra.getInt("com.melleto.gibikeapp.EXTRA_REQUEST_ID");
        int requestid = extra.getInt("com.melleto.gibikeapp.EXTRA_REQUEST_ID");


        // get notification id of this notification, dismiss it
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The system notification is cancelled before the request is handled, so it disappears
        // even if the API call later fails.
        mNotificationManager.cancel(notificationId);


        // Routes by request type: 200 friend, 300 bike share, 400 bike borrow, 500 route share;
        // any other value does nothing beyond the cancel above.
        switch (requestid) {
            case 200:
                processFriendRequest(intent);
                break;
            case 300:
                processBikeShareRequest(intent);
                break;
            case 400:
                processBikeBorrowRequest(intent);
                break;

            case 500:
                processRouteShareRequest(intent);
                break;

        }

        // If the process is killed, the system does not restart the service to redeliver this
        // intent, so an unhandled tap is dropped.
        return START_NOT_STICKY;
    }

    /**
     * Reads the auth token, the notification's API id and the button action from the intent, then
     * calls acceptRoute or rejectRoute. The API id also builds the content URI that both callbacks
     * pass on to find the stored row. An action other than the two strings makes no call.
     */
    private void processRouteShareRequest(Intent intent) {
        Bundle extra = intent.getExtras();

        final String token = extra.getString("com.santext.gibike.EXTRA_TOKEN");
        final String action = intent.getAction();
        final String notificationId = extra.getString("com.melleto.gibikeapp.EXTRA_NOTIFICATION_ID");

        final Uri notificationUri = NotificationPersistenceContract.NotificationEntry.buildUriWithNotificationApiId(notificationId);

        // A switch on a String needs a non-null value, so the intent must carry an action.
        switch (action) {
            case "com.melleto.gibikeapp.ACTION_REQUEST_ACCEPT":

                giBikeApiService.acceptRoute(token, notificationId, "",
                        new retrofit.Callback<ShareRequestResponse>() {
                            @Override
                            public void success(ShareRequestResponse shareRequestResponse, Response response) {

                                Logger.LOGI(TAG, "processRouteShareRequest EXTRA_REQUEST_ACCEPT");
                                // The row is deleted first, then syncGiBikes queues a refresh of
                                // the user's serials through TaskExecutorService.
                                removeLocalNotification(notificationUri);
                                syncGiBikes();

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                handleError(error, notificationUri);
                            }
                        });
                break;

            case "com.melleto.gibikeapp.ACTION_REQUEST_REJECT":

                giBikeApiService.rejectRoute(token, notificationId,
                        new retrofit.Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                Logger.LOGI(TAG, "EXTRA_REQUEST_REJECT");
                                removeLocalNotification(notificationUri);
                                // Rejecting a route also triggers the same sync as accepting one.
                                syncGiBikes();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                handleError(error, notificationUri);
                            }
                        });

                break;
        }

    }

    /**
     * Same flow as route sharing, but through acceptGiBike and rejectGiBike; both outcomes delete
     * the local row and start a sync.
     */
    private void processBikeShareRequest(Intent intent) {

        Bundle extra = intent.getExtras();

        final String token = extra.getString("com.santext.gibike.EXTRA_TOKEN");
        final String action = intent.getAction();
        final String notificationId = extra.getString("com.melleto.gibikeapp.EXTRA_NOTIFICATION_ID");

        final Uri notificationUri = NotificationPersistenceContract.NotificationEntry.buildUriWithNotificationApiId(notificationId);

        switch (action) {
            case "com.melleto.gibikeapp.ACTION_REQUEST_ACCEPT":

                giBikeApiService.acceptGiBike(token, notificationId, "",
                        new retrofit.Callback<SerialResponse>() {
                            @Override
                            public void success(SerialResponse serialResponse, Response response) {

                                Logger.LOGI(TAG, "processBikeShareRequest EXTRA_REQUEST_ACCEPT");
                                removeLocalNotification(notificationUri);

                                syncGiBikes();


                            }

                            @Override
                            public void failure(RetrofitError error) {
                                handleError(error, notificationUri);
                            }
                        });
                break;

            case "com.melleto.gibikeapp.ACTION_REQUEST_REJECT":

                giBikeApiService.rejectGiBike(token, notificationId,
                        new retrofit.Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                Logger.LOGI(TAG, "processBikeShareRequest EXTRA_REQUEST_REJECT");
                                removeLocalNotification(notificationUri);
                                syncGiBikes();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                handleError(error, notificationUri);
                            }
                        });

                break;
        }
    }

    /**
     * Only the reject action is handled for borrow requests. An accept action matches no case and
     * makes no API call, though onStartCommand has already cancelled the system notification.
     */
    private void processBikeBorrowRequest(Intent intent) {
        Bundle extra = intent.getExtras();

        final String token = extra.getString("com.santext.gibike.EXTRA_TOKEN");
        final String action = intent.getAction();
        final String notificationId = extra.getString("com.melleto.gibikeapp.EXTRA_NOTIFICATION_ID");

        final Uri notificationUri = NotificationPersistenceContract.NotificationEntry.buildUriWithNotificationApiId(notificationId);

        switch (action) {
            case "com.melleto.gibikeapp.ACTION_REQUEST_REJECT":

                // Borrow rejection uses the same rejectGiBike endpoint as bike share rejection.
                giBikeApiService.rejectGiBike(token, notificationId,
                        new retrofit.Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                removeLocalNotification(notificationUri);
                                Logger.LOGI(TAG, "processBikeBorrowRequest EXTRA_REQUEST_REJECT");
                                syncGiBikes();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                handleError(error, notificationUri);

                            }
                        });

                break;

        }
    }



    /**
     * Queues a SyncUserSerialsTask on TaskExecutorService with the stored access and refresh
     * tokens. When the task reports back, SyncUserSerialsEvent is posted on the bus. The tokens
     * come from preferences, not from the notification intent; both default to an empty string
     * when absent.
     */
    public void syncGiBikes(){

        final SharedPreferences sharedPreferences = GiBikeApplication.instance(this).provideApplicationComponent().sharedPreferences();
        final String token = sharedPreferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        final String refreshToken = preferences.getString("com.santext.gibike.REFRESH_TOKEN", "");

        final Intent intent = new Intent(this, TaskExecutorService.class);
        final Task task = new SyncUserSerialsTask();
        // A fixed id matters because TaskExecutorService drops a queued intent whose id matches a
        // new one. For example, two accepts 200 ms apart leave only the second sync intent queued,
        // so one sync runs.
        final int requestId = 1010;

        intent.putExtra(ServiceConstant.EXTRA_COMMAND, task);
        intent.putExtra(ServiceConstant.EXTRA_REQUEST_ID, requestId);
        // A Handler on the main looper makes onReceiveResult run on the main thread. It posts the
        // event whatever resultCode the task sends.
        intent.putExtra(ServiceConstant.EXTRA_RECEIVER, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                if (null != bus){
                    bus.post(new SyncUserSerialsEvent());
                }

            }
        });
        intent.putExtra("com.santext.gibike.EXTRA_TOKEN", token);
        intent.putExtra("com.melleto.gibikeapp.EXTRA_REFRESH_TOKEN", refreshToken);

        // TaskExecutorService runs the task on its own background thread after its batching delay.
        startService(intent);

    }

    /**
     * Calls acceptFriend or rejectFriend for the notification's API id. Friend requests never
     * start a serial sync; an accept posts FriendsUpdatedEvent instead.
     */
    private void processFriendRequest(Intent intent) {

        Bundle extra = intent.getExtras();

        final String token = extra.getString("com.santext.gibike.EXTRA_TOKEN");
        final String action = intent.getAction();
        final String notificationId = extra.getString("com.melleto.gibikeapp.EXTRA_NOTIFICATION_ID");

        final Uri notificationUri = NotificationPersistenceContract.NotificationEntry.buildUriWithNotificationApiId(notificationId);

        switch (action) {
            case "com.melleto.gibikeapp.ACTION_REQUEST_ACCEPT":

                giBikeApiService.acceptFriend(token, notificationId, "",
                        new retrofit.Callback<FriendConnectionRequest.FriendConnection>() {
                            @Override
                            public void success(FriendConnectionRequest.FriendConnection friendConnection, Response response) {
                                removeLocalNotification(notificationUri);

                                Logger.LOGI(TAG, "processFriendRequest EXTRA_REQUEST_ACCEPT");

                                // Posted from the success callback after the local row has been
                                // deleted.
                                bus.post(new FriendsUpdatedEvent());
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                handleError(error, notificationUri);
                            }
                        });
                break;

            case "com.melleto.gibikeapp.ACTION_REQUEST_REJECT":

                giBikeApiService.rejectFriend(token, notificationId,
                        new retrofit.Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                // A rejection only deletes the local row; it posts no event and
                                // starts no sync.
                                removeLocalNotification(notificationUri);

                                Logger.LOGI(TAG, "processFriendRequest EXTRA_REQUEST_REJECT");
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                handleError(error, notificationUri);
                            }
                        });

                break;
        }


    }



    /**
     * Logs the failure, then tries to read the server's error body to decide whether the local row
     * should go.
     */
    private void handleError(RetrofitError error, Uri notificationUri) {
        Logger.LOGE(TAG, "handle error", error);

        try {
            // Any exception from converting the body or from reading its code, for example when
            // there is no usable body, is caught below, and the row stays in place.
            DetailError detailError = (DetailError) error.getBodyAs(DetailError.class);
            // Only 400 and 404 delete the row. For example, a 500 keeps it, so the request stays
            // in the local list and can be tried again.
            if (detailError.getCode() == 404 || detailError.getCode() == 400) {
                removeLocalNotification(notificationUri);
            }
        } catch (Exception exc) {
            Logger.LOGE(TAG,"handle error",error);
        }

    }

    /**
     * Deletes every stored notification row whose notification id column equals the API id encoded
     * in the given URI; zero matching rows is not an error.
     */
    private void removeLocalNotification(Uri notificationUri) {
        Logger.LOGI(TAG,"removeLocalNotification " + notificationUri.toString() );

        String mSelectionClause = NotificationPersistenceContract.NotificationEntry.COLUMN_NOTIFICATION_ID + "= ?";
        // The id is recovered from the URI built by the caller and passed as a bound selection
        // argument, not concatenated into the clause.
        String[] mSelectionArgs = {NotificationPersistenceContract.NotificationEntry.getNotificationApiIdFromUri(notificationUri)};
        // The delete targets the table-wide CONTENT_URI with a selection, not the per-item URI
        // itself.
        getContentResolver().delete(NotificationPersistenceContract.NotificationEntry.CONTENT_URI, mSelectionClause, mSelectionArgs);
    }
}
