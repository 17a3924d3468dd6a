/*
 * Coordinates the main screen of the bike app, turning menu choices, server requests, local data
 * and local broadcasts from the Bluetooth service into view calls and bus events. The constructor
 * stores the injected collaborators and applies the saved distance unit. onCreate registers the
 * broadcast receiver and the tracking listener, and onDestroy unregisters the receiver. Server
 * calls read the current access token from SharedPreferences at call time and hand it to an
 * interactor or the API service. Bluetooth work goes out as command bundles through
 * startGiBikeBLEService, and results come back through BLEConnectionReceiver to the BoardListener
 * callbacks, which update the view on the main thread.
 */
package com.melleto.gibikeapp.presenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.login.LoginManager;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.application.events.BatteryUpdateEvent;
import com.melleto.gibikeapp.application.events.BignayHelpMessageEvent;
import com.melleto.gibikeapp.application.events.ErrorEvent;
import com.melleto.gibikeapp.application.events.FetchFriendEvent;
import com.melleto.gibikeapp.application.events.FinishCurrentTrackEvent;
import com.melleto.gibikeapp.application.events.GiFlyConnectedEvent;
import com.melleto.gibikeapp.application.events.LowBatteryEvent;
import com.melleto.gibikeapp.application.events.MainMessageEvent;
import com.melleto.gibikeapp.application.events.SpeedEvent;
import com.melleto.gibikeapp.application.events.UserDataFetchedEvent;
import com.melleto.gibikeapp.application.service.AuthTokensService;
import com.melleto.gibikeapp.application.service.GiBikeBLEService;
import com.melleto.gibikeapp.application.service.TaskExecutorService;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.PreferenceUtil;
import com.melleto.gibikeapp.application.util.UnitUtils;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.data.notification.NotificationRepository;
import com.melleto.gibikeapp.model.data.trackpoint.TrackPointRepository;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.data.usertrack.UserTrackRepository;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;
import com.melleto.gibikeapp.model.entities.businessModels.track.UserTrack;
import com.melleto.gibikeapp.model.entities.businessModels.user.Preference;
import com.melleto.gibikeapp.model.entities.transactionEntities.BatteryMessage;
import com.melleto.gibikeapp.model.entities.transactionEntities.FriendsResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.AcceptBorrowRequest;
import com.melleto.gibikeapp.model.network.request.BignayHelpRequest;
import com.melleto.gibikeapp.model.network.request.BorrowGiBikeRequest;
import com.melleto.gibikeapp.model.network.request.UserPreferenceRequest;
import com.melleto.gibikeapp.model.tasks.RefreshTokenTask;
import com.melleto.gibikeapp.model.tasks.SyncUserSerialsTask;
import com.melleto.gibikeapp.model.tasks.Task;
import com.melleto.gibikeapp.presenter.interactor.BluetoothInteractor;
import com.melleto.gibikeapp.presenter.interactor.DeleteRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.FetchFriendInteractor;
import com.melleto.gibikeapp.presenter.interactor.NotificationInteractor;
import com.melleto.gibikeapp.presenter.interactor.RideRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.SerialInteractor;
import com.melleto.gibikeapp.presenter.interactor.ShareInteractor;
import com.melleto.gibikeapp.presenter.interactor.StaticMapInteractor;
import com.melleto.gibikeapp.presenter.interactor.UserPreferencesInteractor;
import com.melleto.gibikeapp.presenter.interactor.UserTrackingInteractor;
import com.melleto.gibikeapp.view.fragment.MySettingsFragment;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.melleto.gibikeapp.view.widget.MenuView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@ActivityScope
public class MainPresenter implements Presenter, MenuView.OnSelectMenuListener, BluetoothInteractor.BoardListener {

    private static final String TAG = Logger.makeLogTag(MainPresenter.class);
    /**
     * Public preference keys shared by saveLocalPreferences and readLocalPreference; the stored
     * values must be written and read under these exact strings.
     */
    public static final String KEY_DISTANCE_PREFERENCE = "com.melleto.gibikeapp.DISTANCE_UNIT";
    public static final String KEY_LANGUAGE_PREFERENCE = "com.melleto.gibikeapp.LANGUAGE";
    public static final String KEY_NICKNAME_PREFERENCE = "com.melleto.gibikeapp.SHOW_NICKNAME";
    /**
     * Inclusive low-battery threshold checked in onBatteryMessageChange: a reading of 13 raises
     * LowBatteryEvent, and 14 does not.
     */
    private static final int MIN_BATTERY = 13;
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread no matter
     * which thread delivered the callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Allows LowBatteryEvent to be posted only once per connection; it is set when the warning
     * fires and cleared when a CONNECTED state is handled.
     */
    private boolean lowBatteryEventDispatched = false;
    /**
     * Registered for the local broadcast action in onCreate and unregistered in onDestroy; it must
     * go through both calls exactly once.
     */
    BLEConnectionReceiver receiver = new BLEConnectionReceiver();
    private final Runnable updateSpeedRunnable = new Runnable() {
        public void run() {

        }
    };

    private final Runnable updateDistanceRunnable = new Runnable() {
        public void run() {

        }
    };
    private MainView view;
    private final GiBikeApiService giBikeApiService;
    private final NotificationInteractor notificationInteractor;
    private final StaticMapInteractor staticMapInteractor;
    private final ShareInteractor shareInteractor;
    private final UserPreferencesInteractor userPreferencesInteractor;
    private final BluetoothInteractor bluetoothInteractor;
    private final SerialInteractor serialInteractor;
    private final FetchFriendInteractor fetchFriendInteractor;
    private final UserTrackingInteractor userTrackingInteractor;
    private Context context;
    private final RideRouteInteractor rideRouteInteractor;
    private final DeleteRouteInteractor deleteRouteInteractor;
    private final SharedPreferences preferences;

    private final UserSerialRepository userSerialRepository;
    private final TrackPointRepository trackPointRepository;
    private final UserTrackRepository userTrackRepository;
    private final NotificationRepository notificationRepository;
    private final UserRepository userRepository;
    @Inject
    public MainPresenter(MainView view, SharedPreferences preferences, GiBikeApiService giBikeApiService,
                         NotificationInteractor notificationInteractor,
                         StaticMapInteractor staticMapInteractor, ShareInteractor shareInteractor,
                         UserPreferencesInteractor userPreferencesInteractor,
                         BluetoothInteractor bluetoothInteractor,
                         SerialInteractor serialInteractor,
                         UserTrackingInteractor userTrackingInteractor,
                         FetchFriendInteractor fetchFriendInteractor,
                         RideRouteInteractor rideRouteInteractor,
                         DeleteRouteInteractor deleteRouteInteractor,
                         UserSerialRepository userSerialRepository,
                         UserTrackRepository userTrackRepository,
                         TrackPointRepository trackPointRepository,
                         NotificationRepository notificationRepository,
                         UserRepository userRepository,
                         Context context) {
        this.view = view;
        this.preferences = preferences;
        this.giBikeApiService = giBikeApiService;
        this.notificationInteractor = notificationInteractor;
        this.staticMapInteractor = staticMapInteractor;
        this.shareInteractor = shareInteractor;
        this.userPreferencesInteractor = userPreferencesInteractor;
        this.bluetoothInteractor = bluetoothInteractor;
        this.serialInteractor = serialInteractor;
        this.fetchFriendInteractor = fetchFriendInteractor;
        this.userTrackingInteractor = userTrackingInteractor;
        this.context = context;
        this.rideRouteInteractor = rideRouteInteractor;
        this.deleteRouteInteractor = deleteRouteInteractor;
        this.userSerialRepository = userSerialRepository;
        this.trackPointRepository = trackPointRepository;
        this.userTrackRepository = userTrackRepository;
        this.notificationRepository = notificationRepository;
        this.userRepository = userRepository;
        // Runs at construction, so UnitUtils has a default unit before any screen formats a
        // distance.
        readLocalPreference();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The action string must match the one the BLE service broadcasts with; otherwise no
        // result reaches the presenter.
        IntentFilter filter = new IntentFilter("GIBIKE_BLE_SERVICE_RESULT_ACTION");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        // A null savedInstanceState means a fresh start rather than a recreation. On a fresh start
        // with a connection already up, the CONNECTED handling is replayed so the view gets the
        // connected event, tracking starts and the board state is read. On recreation the replay
        // is skipped.
        if (bluetoothInteractor.getCurrentConnectionState() == BluetoothInteractor.ConnectionState.CONNECTED && savedInstanceState == null) {
            onBLEConnectionStateChange(BluetoothInteractor.ConnectionState.CONNECTED);
        }

        // Any listener set earlier on the interactor is replaced. Speed updates and finished
        // tracks are forwarded as bus events; for a finished track, six summary values are copied
        // out of the UserTrack into the event.
        userTrackingInteractor.setListener(new UserTrackingInteractor.UserTrackingListener() {
            @Override
            public void onUpdateSpeed(double speed) {
                view.getBus().post(new SpeedEvent(speed));
            }

            @Override
            public void onTrackFinished(UserTrack userTrack) {
                FinishCurrentTrackEvent event = new FinishCurrentTrackEvent(
                        userTrack.getAverageSpeed(),
                        userTrack.getMaxSpeed(),
                        userTrack.getMinSpeed(),
                        userTrack.getTotalTimeSeconds(),
                        userTrack.getTotalDistance(),
                        userTrack.getClimbValue());
                view.getBus().post(event);
            }
        });
    }

    @Override
    public void onResume() {
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public boolean isLowBatteryEventDispatched() {
        return lowBatteryEventDispatched;
    }

    public void setLowBatteryEventDispatched(boolean lowBatteryEventDispatched) {
        this.lowBatteryEventDispatched = lowBatteryEventDispatched;
    }

    @Override
    public void onPause() {
        // Removes any pending runs of the two Runnables from the main handler.
        handler.removeCallbacks(updateSpeedRunnable);
        handler.removeCallbacks(updateDistanceRunnable);
    }

    /**
     * Reads preferences through PreferenceUtil with the view's context. unlockAutoScans writes the
     * same key through the injected preferences instead.
     */
    public void lockAutoScan(boolean lockScans) {
        SharedPreferences preferences = PreferenceUtil.getSharedPreferences(view.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(MySettingsFragment.PREFERENCE_LOCK_AUTO_SCAN, lockScans);
        editor.apply();
    }

    /**
     * Called from the CONNECTED branch of onBLEConnectionStateChange, so a successful connection
     * clears the auto-scan lock.
     */
    private void unlockAutoScans() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(MySettingsFragment.PREFERENCE_LOCK_AUTO_SCAN, false);
        editor.apply();
    }

    @Override
    public void onDestroy() {
        // isFinishing separates a real exit from a recreation such as a rotation. Only a real exit
        // stops track saving and clears the auto-scan lock.
        if (view.isFinishing()) {
            userTrackingInteractor.stopSavingTrack();
            lockAutoScan(false);
        }
        // Unregisters on every destroy, matching the registration made in each onCreate.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public void onDashboardSelected() {
        view.showDashboardScreen();
    }

    @Override
    public void onRouteSelected() {
        view.showRouteScreen();
    }

    @Override
    public void onSocialSelected() {
        view.showSocialScreen();
    }

    @Override
    public void onLockSelected() {
        view.showLockScreen();
    }

    @Override
    public void onSettingsSelected() {
        view.showSettingsScreen();
    }

    /**
     * Each menu method passes five flags in the order dashboard, route, social, lock, settings,
     * with exactly one set to true.
     */
    public void menuDashboard() {
        view.updateMenu(true, false, false, false, false);
    }

    public void menuRoute() {
        view.updateMenu(false, true, false, false, false);
    }

    public void menuSocial() {
        view.updateMenu(false, false, true, false, false);
    }

    public void menuLock() {
        view.updateMenu(false, false, false, true, false);
    }

    public void menuSettings() {
        view.updateMenu(false, false, false, false, true);
    }

    public void showDashboard() {
        view.showDashboardScreen();
    }

    public void startSplashTask() {
        // Token keys are spelled "com.santext..." while other keys use "com.melleto..."; reads and
        // writes must use the exact same string, as logout does. A missing token reads as "" and
        // requests go out with it.
        String refreshToken = preferences.getString("com.santext.gibike.REFRESH_TOKEN", "");
        // Subscribers tell the two outcomes apart by the bundle: success carries the result, and
        // failure posts the same event type with null.
        notificationInteractor.startSplashTask(refreshToken, view.getContext(), new NotificationInteractor.TaskResultListener() {
            @Override
            public void onSuccess(Bundle result) {
                view.getBus().post(new UserDataFetchedEvent(result));
            }

            @Override
            public void onFail() {
                view.getBus().post(new UserDataFetchedEvent(null));
            }
        });
    }


    public void syncNotifications() {
        notificationInteractor.syncNotifications(view.getContext());
    }

    public void acceptShareRoute(String id) {
        // The access token is read fresh on every call, so a token stored by a refresh is picked
        // up by the next request; if no token is stored, "" is sent.
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        notificationInteractor.acceptShareRoute(latestToken, id, giBikeApiService);
    }

    public void deleteRoute(String id) {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        // Route deletion goes through its own interactor, while the accept and reject calls around
        // it go through notificationInteractor.
        deleteRouteInteractor.deleteRoute(latestToken, id, giBikeApiService);
    }

    public void updateUserSerial(String id, ContentValues values) {
        // Updates the local serial row by id with the given column values; the callback does
        // nothing with the outcome, so callers get no result.
        userSerialRepository.update(id, values, new BaseDataSource.UpdateDataCallback<UserSerial>() {
            @Override
            public void onDataUpdated(UserSerial data) {

            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    public void rejectShareRoute(String id) {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        notificationInteractor.rejectShareRoute(latestToken, id, giBikeApiService);
    }

    public void rejectFriendRequest(String id) {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        notificationInteractor.rejectFriendRequest(latestToken, id, giBikeApiService);
    }

    public void acceptFriendRequest(String id) {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        notificationInteractor.acceptFriendRequest(latestToken, id, giBikeApiService);
    }

    /**
     * Returns false when the interactor or its settings are null, and the short-circuit avoids
     * calling into a null object. A true result keeps error dialogs, "no bikes found" prompts and
     * progress messages from showing.
     */
    public boolean isConnectionSettingsAutomatic() {
        return
                bluetoothInteractor != null &&
                        bluetoothInteractor.getGiBikeConnectionSettings() != null &&
                        bluetoothInteractor.getGiBikeConnectionSettings().isAutomaticConnection();
    }

    public void rejectShareBike(String id) {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        notificationInteractor.rejectShareGiBike(latestToken, id, giBikeApiService);

    }

    /**
     * Both progress helpers skip the call when view is null.
     */
    public void showProgress() {
        if (view != null)
            view.showProgress();
    }

    public void hideProgress() {
        if (view != null)
            view.hideProgress();
    }

    public void notifyLocalUserDataChanged() {
        // Asks the user repository to tell its observers that local user data changed; nothing
        // happens if no repository was injected.
        if (userRepository != null) {
            userRepository.notifyDataChanged();
        }
    }

    /**
     * Null until the first successful fetchFriends, then replaced with a copy of each successful
     * page's user array.
     */
    private Friend[] latestFriendsResponse;

    /**
     * Returns the array itself, not a copy, so callers share it with the presenter.
     */
    public Friend[] getLatestFriendsResponse() {
        return latestFriendsResponse;
    }

    public void fetchFriends(int page) {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");

        fetchFriendInteractor.fetchFriends(latestToken, page, new Callback<FriendsResponse>() {
            @Override
            public void success(FriendsResponse friendsResponse, Response response) {
                // The event is posted before the copy is made, so subscribers that run
                // synchronously still see the previous latestFriendsResponse.
                view.getBus().post(new FetchFriendEvent(friendsResponse));
                // Copies into a new array of the same length, so later changes to the response
                // array do not reach the stored one. For example, three users give a three-element
                // array holding the same Friend objects.
                latestFriendsResponse = new Friend[friendsResponse.users.length];
                System.arraycopy(friendsResponse.users,0,latestFriendsResponse,0,latestFriendsResponse.length);
            }

            @Override
            public void failure(RetrofitError error) {

                if (error.getKind() == RetrofitError.Kind.NETWORK && error.getResponse() == null) {

                }
                // Only an HTTP 401 response starts a refresh; other errors and network failures
                // lead to no further action here. The friends request is not retried by this code.
                if (error.getResponse() != null && error.getResponse().getStatus() == 401) {

                    Logger.LOGI(TAG, "failure() Got 401 Unauthorized from server. Refreshing token.");
                    String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
                    String refreshToken = preferences.getString("com.santext.gibike.REFRESH_TOKEN", "");

                    // Starts TaskExecutorService with a RefreshTokenTask, a request id and both
                    // tokens. The extra keys mix the com.melleto and com.santext prefixes and must
                    // match the service's keys character for character.
                    Intent intent = new Intent(context, TaskExecutorService.class);
                    Task commandTask = new RefreshTokenTask();
                    intent.putExtra("com.melleto.gibike.COMMAND", commandTask);
                    intent.putExtra("com.melleto.gibike.REQUEST_ID", 1017);
                    intent.putExtra("com.santext.gibike.EXTRA_TOKEN", latestToken);
                    intent.putExtra("com.melleto.gibikeapp.EXTRA_REFRESH_TOKEN", refreshToken);
                    context.startService(intent);
                }
            }
        });
    }

    public void acceptBorrowBike(String id, String serialNumber) {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        // The serial number is wrapped in the nested AcceptBorrow body before it is sent with the
        // notification id.
        AcceptBorrowRequest acceptBorrowRequest = new AcceptBorrowRequest(new AcceptBorrowRequest.AcceptBorrow(serialNumber));
        notificationInteractor.acceptBorrow(latestToken, id, acceptBorrowRequest, giBikeApiService);
    }


    public void acceptShareBike(String id) {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        notificationInteractor.acceptShareGiBike(latestToken, id, giBikeApiService);
    }

    public void getRouteRequest(String id) {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        notificationInteractor.getRouteRequest(latestToken, id, giBikeApiService);
    }

    public void getStaticMap(String url) {
        // This is the only request in the presenter that does not read a token.
        staticMapInteractor.resolveStaticMap(url);
    }

    public void getFriendRequest(String id) {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        notificationInteractor.getFriendRequest(latestToken, id, giBikeApiService);
    }

    public void getGiBikeRequest(String id) {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        notificationInteractor.getGiBikeRequest(latestToken, id, giBikeApiService);
    }

    public void loanGiBike(String serialNumber) {
        // Progress is shown here but not hidden in this method; hiding is left to whoever handles
        // the borrow result.
        view.showProgress();
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        BorrowGiBikeRequest borrowGiBikeRequest = new BorrowGiBikeRequest(new BorrowGiBikeRequest.BorrowGiBike(serialNumber));
        shareInteractor.borrowGiBike(latestToken, borrowGiBikeRequest, giBikeApiService);
    }

    public void loanGiBike(String serialNumber, long expiration) {
        view.showProgress();
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        // Integer division turns milliseconds into whole epoch seconds and drops the remainder.
        // For example, 1,700,000,000,999 ms becomes 1,700,000,000, sent as the string
        // "1700000000".
        long epochSeconds = (long) (expiration / 1000);
        BorrowGiBikeRequest borrowGiBikeRequest = new BorrowGiBikeRequest(new BorrowGiBikeRequest.BorrowGiBikeWithExpiration(String.valueOf(epochSeconds), serialNumber));
        shareInteractor.borrowGiBike(latestToken, borrowGiBikeRequest, giBikeApiService);
    }

    public void getBorrowGiBikeRequest(String id) {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        notificationInteractor.getBorrowGiBikeRequest(latestToken, id, giBikeApiService);
    }


    /**
     * The id passed in is a user-serial record id, not a bike serial number as in loanGiBike.
     */
    public void revokeGiBike(String userSerialId) {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        shareInteractor.revokeGiBike(latestToken, userSerialId, giBikeApiService);
    }

    /**
     * Serials are synced by a task in TaskExecutorService rather than by an interactor call. This
     * uses the view's context, whereas fetchFriends starts the same service with the injected
     * context.
     */
    public void syncGiBikes() {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        String refreshToken = preferences.getString("com.santext.gibike.REFRESH_TOKEN", "");

        Intent intent = new Intent(view.getContext(), TaskExecutorService.class);
        Task commandTask = new SyncUserSerialsTask();
        intent.putExtra("com.melleto.gibike.COMMAND", commandTask);
        intent.putExtra("com.melleto.gibike.REQUEST_ID", 1010);
        intent.putExtra("com.santext.gibike.EXTRA_TOKEN", latestToken);
        intent.putExtra("com.melleto.gibikeapp.EXTRA_REFRESH_TOKEN", refreshToken);
        view.getContext().startService(intent);
    }

    /**
     * Tokens are overwritten with "", so later reads see the same empty default as a fresh
     * install. The stored bike state keys are removed. Then the user id, the Facebook session, the
     * BLE service, the token service (with its pending refresh) and the local tables are cleared,
     * and the view is told last.
     */
    public void logout() {
        preferences.edit()
                .putString("com.santext.gibike.LATEST_TOKEN", "")
                .putString("com.santext.gibike.REFRESH_TOKEN", "")
                .putString("com.melleto.gibikeapp.EXTRA_GCM_TOKEN", "")
                .remove("KEY_LAST_BIKE_STATE_AUTOLOCK")
                .remove("KEY_LAST_BIKE_STATE_LOCK")
                .remove("KEY_LAST_BIKE_STATE_LIGHTS")
                .remove("KEY_LAST_BIKE_STATE_ASSISTANCE_LEVEL")
                .apply();
        Utils.updateLastUserId(preferences, "");
        LoginManager.getInstance().logOut();
        context.stopService(new Intent(context, GiBikeBLEService.class));
        context.stopService(new Intent(context, AuthTokensService.class));
        clearTables();
        view.logout();
    }

    private class BLEConnectionReceiver extends BroadcastReceiver {

        private String TAG = Logger.makeLogTag(BLEConnectionReceiver.class);


        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast names one result in RESULT_METHOD. A missing or empty name ends
            // handling at once, and names not in the switch are ignored.
            String resultMethod = intent.getStringExtra("RESULT_METHOD");

            if (resultMethod == null || resultMethod.isEmpty()) {
                return;
            }

            switch (resultMethod) {
                case "RESULT_METHOD_SCAN_FINISHED":
                    ArrayList<String> mDeviceAddressList = intent.getStringArrayListExtra("EXTRA_GIBIKE_LIST");
                    onGiBikeScanFinished(mDeviceAddressList);
                    break;
                case "RESULT_METHOD_CONNECTION_STATE_CHANGE":
                    // The connection state, main message and battery message are read from the
                    // extras and cast; a null value skips the callback.
                    BluetoothInteractor.ConnectionState mConnectionState = (BluetoothInteractor.ConnectionState) intent.getExtras().get("EXTRA_NEW_CONNECTION_STATE");
                    if (mConnectionState != null) {
                        onBLEConnectionStateChange(mConnectionState);
                    }
                    break;
                case "RESULT_METHOD_MAIN_MESSAGE_CHANGE":
                    MainMessage mMainMessage = (MainMessage) intent.getExtras().get("EXTRA_MAIN_MESSAGE");
                    if (mMainMessage != null) {
                        onMainMessageChange(mMainMessage);
                    }
                    break;
                case "RESULT_METHOD_BATTERY_MESSAGE_CHANGE":
                    BatteryMessage mBatteryMessage = (BatteryMessage) intent.getExtras().get("EXTRA_NEW_BATTERY_MESSAGE");
                    if (mBatteryMessage != null) {
                        onBatteryMessageChange(mBatteryMessage);
                    }
                    break;
                case "RESULT_METHOD_ON_ERROR":
                    String mErrorMessage = intent.getStringExtra("EXTRA_ERROR_MESSAGE");
                    if (mErrorMessage != null && !mErrorMessage.isEmpty()) {
                        onError(mErrorMessage);
                    }
                    break;
                case "RESULT_METHOD_INSTALL_FIRMWARE_FINISH":
                    onFirmwareInstallFinish();
                    break;
                case "RESULT_METHOD_UPDATE_NEEDED":
                    // If the extra is missing it defaults to false, so onUpdateCheck only hides
                    // progress and shows no prompt.
                    boolean needsUpdate = intent.getBooleanExtra("EXTRA_NEEDS_UPDATE_VALUE", false);
                    onUpdateCheck(needsUpdate);
                    break;
                case "RESULT_METHOD_UPDATE_MESSAGE_PROGRESS":
                    String mUpdateMessage = intent.getStringExtra("EXTRA_UPDATE_PROGRESS_MESSAGE");
                    // Progress text is dropped in automatic connection mode here, and
                    // onUpdateMessageProgress checks the same condition again.
                    if (mUpdateMessage != null && !mUpdateMessage.isEmpty() && !isConnectionSettingsAutomatic()) {
                        onUpdateMessageProgress(mUpdateMessage);
                    }
                    break;
            }
        }


    }

    public void lookupGiBikes(String email) {
        // Closes the interactor's current link before the service is asked to look for the user's
        // bikes.
        bluetoothInteractor.close();
        Bundle extras = new Bundle();
        extras.putString("EXTRA_COMMAND", "COMMAND_LOOK_FOR_MY_GIBIKES");
        extras.putString("EXTRA_USER_ID", email);
        startGiBikeBLEService(extras);
    }

    public void installFirmware(String email, String serialNumber, String rawFirmware, boolean isUpdate, String firmwareVersion, String[] deviceAddressList, String fileName) {
        // If a bike is connected, a fresh install closes the interactor's link, while an update
        // keeps the link and only stops saving the current track.
        if (bluetoothInteractor.getCurrentConnectionState() == BluetoothInteractor.ConnectionState.CONNECTED) {
            if (!isUpdate) {
                bluetoothInteractor.close();
            } else {
                userTrackingInteractor.stopSavingTrack();
            }
        }
        Bundle extras = new Bundle();
        extras.putString("EXTRA_COMMAND", "COMMAND_INSTALL_OR_UPDATE_FIRMWARE");
        extras.putString("EXTRA_USER_ID", email);
        extras.putString("EXTRA_SERIAL", serialNumber);
        // Parameters and keys are paired in a way the names do not suggest: fileName goes under
        // EXTRA_FIRMWARE_ID and firmwareVersion under EXTRA_UUID. The install is always marked as
        // manual.
        extras.putString("EXTRA_FIRMWARE_ID", fileName);
        extras.putString("EXTRA_RAW_FIRMWARE", rawFirmware);
        extras.putBoolean("EXTRA_IS_AUTOMATIC", false);
        extras.putBoolean("EXTRA_IS_UPDATE", isUpdate);
        extras.putString("EXTRA_UUID", firmwareVersion);
        extras.putStringArray("EXTRA_DEVICE_ADDRESS_LIST", deviceAddressList);
        startGiBikeBLEService(extras);
        // The screen is kept awake until onFirmwareInstallFinish releases it.
        view.keepActivityAwake(true);
    }

    public void updateUserPreference(Preference preference) {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        // The nickname flag goes to the server as the string "true" or "false", while locally it
        // is stored as a boolean.
        UserPreferenceRequest.Preference userPreference = new UserPreferenceRequest.Preference(
                preference.getDistanceUnit(),
                preference.getLanguage(),
                String.valueOf(preference.showNickname()));
        UserPreferenceRequest request = new UserPreferenceRequest(userPreference);
        userPreferencesInteractor.updateUserPreference(latestToken, request, giBikeApiService);
    }

    public void updateMainValues(MainMessage mainMessage) {

        Bundle extras = new Bundle();
        extras.putString("EXTRA_COMMAND", "COMMAND_SEND_MAIN_MESSAGE");
        // The message travels to the service as a Parcelable extra; the service sends it to the
        // board.
        extras.putParcelable("EXTRA_MAIN_MESSAGE", mainMessage);
        startGiBikeBLEService(extras);
    }

    public void getUserPreference() {
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        // Only starts the request; the interactor handles the result.
        userPreferencesInteractor.getUserPreferences(latestToken, giBikeApiService);
    }

    public void saveLocalPreferences(Preference myPreferences) {

        // Stores the values only. UnitUtils keeps its old default until readLocalPreference runs
        // again.
        preferences.edit()
                .putString(KEY_DISTANCE_PREFERENCE, myPreferences.getDistanceUnit())
                .putString(KEY_LANGUAGE_PREFERENCE, myPreferences.getLanguage())
                .putBoolean(KEY_NICKNAME_PREFERENCE, myPreferences.showNickname())
                .apply();
    }

    public void readLocalPreference() {
        // Falls back to "km" when no unit has been saved, for example on first launch or after the
        // preferences are cleared.
        String mDistanceUnit = preferences.getString(KEY_DISTANCE_PREFERENCE, "km");
        UnitUtils.getInstance().setDefaultUnit(mDistanceUnit);
    }

    public void sendHelp(String userMessage, String email) {
        String token = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        BignayHelpRequest helpMessage = new BignayHelpRequest(new BignayHelpRequest.HelpMessage(userMessage, email));
        // Progress is shown before the call, and each callback hides it before posting its event,
        // so it never stays visible after a result arrives.
        view.showProgress();
        giBikeApiService.sendHelp(token, helpMessage, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                view.hideProgress();
                view.getBus().post(new BignayHelpMessageEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                view.hideProgress();
                // Subscribers receive only the Retrofit error message, not the status code.
                view.getBus().post(new ErrorEvent(error.getMessage()));
            }
        });
    }

    private void scanBluetoothScanWithCurrentSettings() {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_COMMAND", "COMMAND_START_SCANNER_WITH_CURRENT_SETTINGS");
        startGiBikeBLEService(extras);
    }

    /*
    * Sends a disconnect command to the BLE service
    * */
    public void disconnectBle() {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_COMMAND", "COMMAND_DISCONNECT");
        startGiBikeBLEService(extras);
    }

    private void startBluetoothScanWithLastManualSettings() {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_COMMAND", "COMMAND_START_SCANNER_WITH_LAST_MANUAL_SETTINGS");
        startGiBikeBLEService(extras);
    }

    /**
     * The index is passed on unchanged with no range check; the service decides which device it
     * refers to.
     */
    public void selectDevice(int which) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_COMMAND", "COMMAND_CONNECT_TO_DEVICE");
        extras.putInt("EXTRA_DEVICE_INDEX", which);
        startGiBikeBLEService(extras);
    }

    private void switchToBootloaderMode() {
        // Turns automatic connection off before the command, so isConnectionSettingsAutomatic
        // returns false and the dialogs and progress messages during the update are shown.
        // getGiBikeConnectionSettings must be non-null at this point.
        bluetoothInteractor.getGiBikeConnectionSettings().setAutomaticConnection(false);
        Bundle extras = new Bundle();
        extras.putString("EXTRA_COMMAND", "COMMAND_SWITCH_TO_BOOTLOADER_MODE");
        startGiBikeBLEService(extras);
    }

    private void restartBluetoothAndScan() {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_COMMAND", "COMMAND_RESET_BLUETOOTH_AND_SCAN");
        startGiBikeBLEService(extras);
    }

    private void getLatestFirmwareForCurrentBike(String email) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_COMMAND", "COMMAND_GET_LATEST_FIRMWARE_FOR_CURRENT");
        extras.putString("EXTRA_USER_ID", email);
        startGiBikeBLEService(extras);
    }

    /**
     * Every BLE command goes through here. A service that is already running receives each new
     * intent in turn, and the bundle's EXTRA_COMMAND selects the action.
     */
    private void startGiBikeBLEService(Bundle extras) {

        Intent giBikeService = new Intent(context, GiBikeBLEService.class);
        giBikeService.putExtras(extras);
        context.startService(giBikeService);

    }

    private void showSelectGiBikeDialog(List<String> gibikes) {
        // The list reaches the view as given, even when it is empty; only a null list leads to the
        // "no bikes found" path.
        view.showBikeList(gibikes);
    }

    private void showErrorMessage(String displayError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.oops_error_message_title);
        builder.setMessage(displayError);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // onError has already sent a disconnect before showing this dialog, so pressing OK
                // sends a second one.
                disconnectBle();
                dialogInterface.dismiss();

            }
        });
        builder.show();
    }

    public void showNetworkErrorMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.oops_error_message_title);
        builder.setMessage(R.string.dialog_no_internet_connection_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    private void showNoGibikesFoundMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.dialog_no_gibikes_found_title);
        builder.setMessage(R.string.dialog_no_gibikes_found_message);
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing Yes rescans with the last manual settings and shows the "looking for
                // bikes" message until the scan-finished callback hides it.
                startBluetoothScanWithLastManualSettings();
                view.showMessageProgress(view.getContext().getString(R.string.looking_for_gi_flybikes));
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showInstallationSuccessfulMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.dialog_activation_success_title);
        builder.setMessage(R.string.dialog_activation_success_message);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK resets Bluetooth and starts a new scan, with the same progress
                // message as a manual rescan.
                restartBluetoothAndScan();
                view.showMessageProgress(view.getContext().getString(R.string.looking_for_gi_flybikes));
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void showNeedUpdateMessage() {

        // The flag is set before the dialog is built and cleared in the dismiss listener, which
        // runs for OK, Cancel and a back-press alike.
        view.setIsUpdateThisBikeDialogShown(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(view.getContext().getText(R.string.update));
        builder.setMessage(view.getContext().getText(R.string.update_now));
        builder.setPositiveButton(view.getContext().getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Bootloader mode is requested first; track saving is then stopped if the
                // interactor still reports a connection.
                switchToBootloaderMode();
                if (bluetoothInteractor.getCurrentConnectionState() == BluetoothInteractor.ConnectionState.CONNECTED) {
                    userTrackingInteractor.stopSavingTrack();
                }
                dialogInterface.dismiss();

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                view.setIsUpdateThisBikeDialogShown(false);
            }
        });
        builder.create().show();
    }

    public void checkFirmwareUpdate(String id) {
        String token = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        // Asks the server through serialInteractor, whereas checkCurrentBoardFirmwareUpdate asks
        // the BLE service about the connected board.
        serialInteractor.findFirmwareUpdate(token, id);
    }

    public void checkCurrentBoardFirmwareUpdate(String email) {
        getLatestFirmwareForCurrentBike(email);
    }

    @Override
    public void onGiBikeScanFinished(List<String> gibikes) {
        Logger.LOGI(TAG, "onGiBikeScanFinished()");
        // The progress message is hidden before the branch, so it goes away even when nothing else
        // is shown.
        view.hideMessageProgress();
        if (gibikes != null) {
            showSelectGiBikeDialog(gibikes);

        } else if (!isConnectionSettingsAutomatic()) {
            showNoGibikesFoundMessage();
        }
    }

    @Override
    public void onBLEConnectionStateChange(BluetoothInteractor.ConnectionState newState) {
        Logger.LOGI(TAG, "onBLEConnectionStateChange()");
        Logger.LOGI(TAG, "State: " + newState);
        // DISCONNECTED and CONNECTED are handled on the main handler. WAITING_BOARD_SETUP posts
        // its event directly on the calling thread, and any other state is only logged.
        if (newState == BluetoothInteractor.ConnectionState.DISCONNECTED) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.hideProgress();
                    view.hideMessageProgress();
                    view.getBus().post(new GiFlyConnectedEvent(false));
                    userTrackingInteractor.stopSavingTrack();
                }
            });
        } else if (newState == BluetoothInteractor.ConnectionState.CONNECTED) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    view.getBus().post(new GiFlyConnectedEvent(true));
                    view.hideProgress();
                    view.hideMessageProgress();
                    // On each connection, tracking starts, the board state is requested, the
                    // auto-scan lock is cleared and the low-battery warning is re-armed.
                    userTrackingInteractor.startSavingTrack();
                    readBoardState();
                    unlockAutoScans();
                    lowBatteryEventDispatched = false;
                }
            });
        } else if (newState == BluetoothInteractor.ConnectionState.WAITING_BOARD_SETUP) {
            view.getBus().post(new GiFlyConnectedEvent(false));
        }

    }

    /**
     * Clears only the notification, track and track-point tables; the user and user-serial tables
     * are left as they are.
     */
    private void clearTables() {
        notificationRepository.deleteAll();
        userTrackRepository.deleteAll();
        trackPointRepository.deleteAll();
        Logger.LOGI(TAG, "Tables notifications, userTracks and trackPoints cleared");
    }

    public void readBoardState() {
        Bundle extras = new Bundle();
        // The board's reply is expected to come back through the receiver as a main-message or
        // battery result.
        extras.putString("EXTRA_COMMAND", "COMMAND_READ_STATE");
        startGiBikeBLEService(extras);
    }

    @Override
    public void onMainMessageChange(final MainMessage mainMessage) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                view.getBus().post(new MainMessageEvent(mainMessage));
            }
        });

    }

    @Override
    public void onBatteryMessageChange(final BatteryMessage batteryMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.getBus().post(new BatteryUpdateEvent(batteryMessage));

                // Every battery update is posted, but the low-battery event also needs the flag to
                // be clear and the view's data fragment to report a connected board. For example,
                // a reading of 12 fires it once, and a later 10 does not until the next connection
                // or setLowBatteryEventDispatched(false).
                if (!lowBatteryEventDispatched && view.getDataFragment() != null && view.getDataFragment().boardData != null && view.getDataFragment().boardData.connected) {
                    if (batteryMessage.getElectronic() <= MIN_BATTERY) {
                        lowBatteryEventDispatched = true;
                        view.getBus().post(new LowBatteryEvent());
                    }
                }
            }
        });

    }

    @Override
    public void onError(final String displayError) {
        Logger.LOGI(TAG, "onError()");
        // In automatic mode errors are only logged. In manual mode the view is marked
        // disconnected, progress is hidden, a disconnect is sent and the dialog is shown, in that
        // order.
        if (!isConnectionSettingsAutomatic()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.getBus().post(new GiFlyConnectedEvent(false));
                    view.hideProgress();
                    view.hideMessageProgress();
                    disconnectBle();
                    showErrorMessage(displayError);
                }
            });

        }
    }

    @Override
    public void onFirmwareInstallFinish() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                // Releases the keep-awake flag that installFirmware set.
                view.keepActivityAwake(false);
            }
        });

    }

    @Override
    public void onUpdateCheck(boolean needsUpdate) {
        // Runs on the calling thread instead of the handler, and hides progress whether or not an
        // update is needed.
        view.hideProgress();
        if (needsUpdate) {
            showNeedUpdateMessage();
        }
    }

    @Override
    public void onUpdateMessageProgress(final String message) {
        if (!isConnectionSettingsAutomatic()) {
            Logger.LOGI(TAG, "onUpdateBluetoothProgress()");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.showMessageProgress(message);
                }
            });
        }
    }

    /**
     * True for any state other than CONNECTED and DISCONNECTED, such as WAITING_BOARD_SETUP,
     * meaning a scan, connection or update is still under way.
     */
    public boolean isPerformingBluetoothTask() {
        return bluetoothInteractor.getCurrentConnectionState() != BluetoothInteractor.ConnectionState.CONNECTED &&
                bluetoothInteractor.getCurrentConnectionState() != BluetoothInteractor.ConnectionState.DISCONNECTED;
    }

    /**
     * Returns the interactor's last stored progress text, so a screen can show it again without
     * waiting for the next broadcast.
     */
    public String getLatestMessageProgress() {
        return bluetoothInteractor.getLatestMessageUpdate();
    }


}
