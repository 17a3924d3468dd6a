/*
 * Handles notification actions: it starts background tasks in TaskExecutorService for a
 * notification sync and for the splash step, and it calls GiBikeApiService to accept, reject or
 * fetch friend, shared-route, shared-bike and borrow requests. Each outcome is reported by posting
 * an event on the Otto bus, not by a return value. Service-task outcomes come back through the
 * inherited onSuccess and onError hooks. These hooks post bus events and also notify the
 * TaskResultListener held in the listener field, which only startSplashTask sets. Every API
 * failure goes to handleError, which turns the error body into either an UpdateNotificationEvent
 * or an ErrorEvent.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.internal.LinkedTreeMap;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.events.BorrowGiBikeAcceptRequest;
import com.melleto.gibikeapp.application.events.BorrowGiBikeRequestDetailEvent;
import com.melleto.gibikeapp.application.events.ErrorEvent;
import com.melleto.gibikeapp.application.events.FriendAcceptRequestEvent;
import com.melleto.gibikeapp.application.events.FriendRejectRequestEvent;
import com.melleto.gibikeapp.application.events.FriendRequestDetailEvent;
import com.melleto.gibikeapp.application.events.GetShareRouteRequestEvent;
import com.melleto.gibikeapp.application.events.GiBikeRequestDetailEvent;
import com.melleto.gibikeapp.application.events.HideProgressEvent;
import com.melleto.gibikeapp.application.events.ProgressEvent;
import com.melleto.gibikeapp.application.events.ShareGiBikeAcceptRequestEvent;
import com.melleto.gibikeapp.application.events.ShareGiBikeRejectRequestEvent;
import com.melleto.gibikeapp.application.events.ShareRouteAcceptRequestEvent;
import com.melleto.gibikeapp.application.events.ShareRouteRejecttRequestEvent;
import com.melleto.gibikeapp.application.events.ShowLoginScreenEvent;
import com.melleto.gibikeapp.application.events.SyncNotificationsSuccessEvent;
import com.melleto.gibikeapp.application.events.UpdateNotificationEvent;
import com.melleto.gibikeapp.application.service.TaskExecutorService;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.entities.businessModels.error.DetailError;
import com.melleto.gibikeapp.model.entities.transactionEntities.BorrowResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.FriendConnectionRequest;
import com.melleto.gibikeapp.model.entities.transactionEntities.SerialResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.ShareGiBikeRequestResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.ShareRequestResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.ShareRouteRequestResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.AcceptBorrowRequest;
import com.melleto.gibikeapp.model.tasks.SplashTask;
import com.melleto.gibikeapp.model.tasks.SyncNotificationTask;
import com.melleto.gibikeapp.model.tasks.Task;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationInteractor extends BaseServiceInteractor {
    private UserRepository userRepository;
    private final Bus bus;
    /**
     * Bundle key whose presence in a successful result marks it as a notification sync. onSuccess
     * strips it before the bundle reaches the listener.
     */
    public static final String SYNC_NOTIFICATIONS_TASK_RESULT_OK = "SYNC_NOTIFICATIONS_TASK_RESULT_OK";
    /**
     * Shared by startSplashTask, which sets it, and syncNotifications, which clears it. Only the
     * latest caller's listener is kept, so overlapping tasks cannot each have their own listener.
     */
    private TaskResultListener listener;

    public NotificationInteractor(Bus bus) {
        this.bus = bus;
    }

    @Override
    protected void onProgress() {

    }

    @Override
    protected void onSuccess(Bundle resultData) {
        // A sync result is announced on the bus and the marker key is removed, so the listener
        // receives the same bundle without that key.
        if (resultData.containsKey(SYNC_NOTIFICATIONS_TASK_RESULT_OK)) {
            resultData.remove(SYNC_NOTIFICATIONS_TASK_RESULT_OK);
            bus.post(new SyncNotificationsSuccessEvent());
        }
        // After syncNotifications this is null, so a sync result reaches only the bus.
        if (listener != null) {
            listener.onSuccess(resultData);
        }
    }

    /**
     * Starts the notification sync in TaskExecutorService with the last stored token. It returns
     * at once, and the outcome arrives later in onSuccess or onError.
     */
    public void syncNotifications(Context context) {
        // Cleared so that a sync result is not delivered to a listener left over from an earlier
        // startSplashTask call.
        listener = null;
        // Falls back to an empty string when no token is stored, so the token extra is always
        // present.
        String latestToken = GiBikeApplication.instance(context).provideApplicationComponent().sharedPreferences().getString("com.santext.gibike.LATEST_TOKEN", "");
        Task task = new SyncNotificationTask();
        Intent intent = new Intent(context, TaskExecutorService.class);
        intent.putExtra("com.melleto.gibike.COMMAND", task);
        intent.putExtra("com.santext.gibike.EXTRA_TOKEN", latestToken);
        // Fixed request id for the sync task; startSplashTask sends a different one.
        intent.putExtra("com.melleto.gibike.REQUEST_ID", 1020);
        intent.putExtra("com.melleto.gibike.RESULT_RECEIVER", getResultReceiver());
        context.startService(intent);
    }

    @Override
    protected void onCancelled(Bundle resultData) {

    }

    @Override
    protected void onError(Bundle resultData) {
        // Any task error, whether from the sync or the splash task, hides the progress indicator
        // and sends the user to the login screen before the listener is told.
        bus.post(new HideProgressEvent());
        bus.post(new ShowLoginScreenEvent());
        if (listener != null) {
            listener.onFail();
        }
    }

    /**
     * Sets the listener first so that this task's outcome reaches the caller, then shows progress
     * and starts the splash task with the refresh token. A later syncNotifications call drops this
     * listener before the outcome can reach it.
     */
    public void startSplashTask(String refreshToken, Context context,TaskResultListener listener) {
        this.listener=listener;
        bus.post(new ProgressEvent());
        Task task = new SplashTask();
        Intent intent = new Intent(context, TaskExecutorService.class);
        intent.putExtra("com.melleto.gibikeapp.EXTRA_REFRESH_TOKEN", refreshToken);
        intent.putExtra("com.melleto.gibike.RESULT_RECEIVER", getResultReceiver());
        intent.putExtra("com.melleto.gibike.COMMAND", task);
        intent.putExtra("com.melleto.gibike.REQUEST_ID", 999);
        context.startService(intent);
    }

    /**
     * Accepts a friend request on the server. On success it posts FriendAcceptRequestEvent and
     * ignores the returned connection; on failure it calls handleError. The call is asynchronous,
     * so the method returns before either happens.
     */
    public void acceptFriendRequest(final String token, String notificationId, GiBikeApiService service) {

        service.acceptFriend(token, notificationId, "",
                new Callback<FriendConnectionRequest.FriendConnection>() {
                    @Override
                    public void success(FriendConnectionRequest.FriendConnection s, Response response) {
                        bus.post(new FriendAcceptRequestEvent());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleError(error);
                    }
                });
    }

    /**
     * Same pattern as acceptFriendRequest, but it uses the reject endpoint, sends no extra body
     * argument and posts FriendRejectRequestEvent on success.
     */
    public void rejectFriendRequest(final String token, String notificationId, GiBikeApiService service) {

        service.rejectFriend(token, notificationId,
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        bus.post(new FriendRejectRequestEvent());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleError(error);
                    }
                });
    }

    /**
     * Accepts a shared route. The ShareRequestResponse is ignored and only
     * ShareRouteAcceptRequestEvent is posted.
     */
    public void acceptShareRoute(final String token, String notificationId, GiBikeApiService service) {

        service.acceptRoute(token, notificationId, "",
                new Callback<ShareRequestResponse>() {
                    @Override
                    public void success(ShareRequestResponse s, Response response) {
                        bus.post(new ShareRouteAcceptRequestEvent());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleError(error);
                    }
                });
    }

    /**
     * Turns an API failure into one bus event. A body whose code is 404 yields
     * UpdateNotificationEvent. Otherwise the body is read as the nested path
     * errors[0]._all[0].message, so {"errors":[{"_all":[{"message":"Expired"}]}]} posts
     * ErrorEvent("Expired").
     */
    private void handleError(RetrofitError error) {
        try {
            DetailError detailError = (DetailError) error.getBodyAs(DetailError.class);
            if (detailError.getCode() == 404) {
                bus.post(new UpdateNotificationEvent());
            } else {
                Map<String, Object> body = (LinkedTreeMap<String, Object>) error.getBodyAs(Map.class);
                ArrayList errors = (ArrayList) body.get("errors");
                Map<String, Object> messagesObject = (Map<String, Object>) errors.get(0);
                Map<String, Object> messageObject = (Map<String, Object>) ((ArrayList) messagesObject.get("_all")).get(0);
                String error_message = (String) messageObject.get("message");
                bus.post(new ErrorEvent(error_message));
            }
        } catch (Exception e) {
            // Any mismatch in the body's shape ends up here: a null body, a missing key, an empty
            // list, or a wrong type that throws ClassCastException. In that case the
            // RetrofitError's own message is posted instead.
            bus.post(new ErrorEvent(error.getMessage()));
        }
    }

    /**
     * Rejects a shared route and posts ShareRouteRejecttRequestEvent on success. Failures are
     * handled like those of the other request methods.
     */
    public void rejectShareRoute(final String token, String notificationId, GiBikeApiService service) {

        service.rejectRoute(token, notificationId,
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        bus.post(new ShareRouteRejecttRequestEvent());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleError(error);
                    }
                });
    }

    /**
     * Accepts a shared bike. The SerialResponse body is discarded and
     * ShareGiBikeAcceptRequestEvent is posted.
     */
    public void acceptShareGiBike(final String token, String notificationId, GiBikeApiService service) {

        service.acceptGiBike(token, notificationId, "",
                new Callback<SerialResponse>() {
                    @Override
                    public void success(SerialResponse s, Response response) {
                        bus.post(new ShareGiBikeAcceptRequestEvent());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleError(error);
                    }
                });
    }

    /**
     * Rejects a shared bike and posts ShareGiBikeRejectRequestEvent on success.
     */
    public void rejectShareGiBike(final String token, String notificationId, GiBikeApiService service) {

        service.rejectGiBike(token, notificationId,
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        bus.post(new ShareGiBikeRejectRequestEvent());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleError(error);
                    }
                });
    }

    /**
     * Unlike the other accept methods, this one sends the caller's AcceptBorrowRequest as the
     * body. Success posts BorrowGiBikeAcceptRequest.
     */
    public void acceptBorrow(final String token, String notificationId, AcceptBorrowRequest request, GiBikeApiService service) {

        service.acceptBorrow(token, notificationId, request,
                new Callback<SerialResponse>() {
                    @Override
                    public void success(SerialResponse s, Response response) {
                        bus.post(new BorrowGiBikeAcceptRequest());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleError(error);
                    }
                });
    }

    /**
     * This and the fetch methods below post an event that carries the loaded request object.
     * Through handleError, a 404 from any of them becomes UpdateNotificationEvent.
     */
    public void getRouteRequest(String token, String notificationId, GiBikeApiService giBikeApiService) {
        giBikeApiService.getRouteRequest(token, notificationId, new Callback<ShareRouteRequestResponse.ShareRouteRequest>() {
            @Override
            public void success(ShareRouteRequestResponse.ShareRouteRequest shareRouteRequest, Response response) {
                bus.post(new GetShareRouteRequestEvent(shareRouteRequest));

            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }
        });
    }

    public void getFriendRequest(String token, String notificationId, GiBikeApiService giBikeApiService) {
        giBikeApiService.getFriendRequest(token, notificationId, new Callback<FriendConnectionRequest.FriendConnection>() {
            @Override
            public void success(FriendConnectionRequest.FriendConnection friendConnection, Response response) {
                bus.post(new FriendRequestDetailEvent(friendConnection));
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }
        });
    }

    public void getGiBikeRequest(String token, String notificationId, GiBikeApiService giBikeApiService) {
        giBikeApiService.getBikeRequest(token, notificationId, new Callback<ShareGiBikeRequestResponse.ShareGiBikeRequest>() {
            @Override
            public void success(ShareGiBikeRequestResponse.ShareGiBikeRequest shareGiBikeRequest, Response response) {
                bus.post(new GiBikeRequestDetailEvent(shareGiBikeRequest));
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }
        });
    }

    public void getBorrowGiBikeRequest(String token, String notificationId, GiBikeApiService giBikeApiService) {
        giBikeApiService.getBorrowBikeRequest(token, notificationId, new Callback<BorrowResponse>() {
            @Override
            public void success(BorrowResponse borrowResponse, Response response) {
                bus.post(new BorrowGiBikeRequestDetailEvent(borrowResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }
        });
    }

    /**
     * Receives the splash task's outcome. onFail runs only after the bus has already been told to
     * hide progress and show the login screen.
     */
    public interface TaskResultListener {
        void onSuccess(Bundle resultData);

        void onFail();
    }
}
