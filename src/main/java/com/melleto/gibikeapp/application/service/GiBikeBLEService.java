/*
 * Runs the Bluetooth LE link to the user's bikes as a started Android service and reports what
 * happens to the UI. Callers send intents whose EXTRA_COMMAND string onStartCommand passes to
 * handleCommand, which reads the extras and hands the work to the injected BluetoothInteractor.
 * The service registers itself as that interactor's BoardListener and turns each callback into a
 * local broadcast on GIBIKE_BLE_SERVICE_RESULT_ACTION, with the RESULT_METHOD extra naming the
 * event. Creating the service and handling each non-null intent re-arm one AlarmManager alarm that
 * restarts the service 15 seconds later with an automatic look-for-bikes command, as long as a
 * user id is stored. A foreground notification is posted on connection and at the start of a
 * firmware install, and removed on disconnect, error or install completion.
 */
package com.melleto.gibikeapp.application.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.bluetooth.utils.BLEDelayTimesConstants;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.entities.transactionEntities.BatteryMessage;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.tasks.SyncUserSerialsTask;
import com.melleto.gibikeapp.model.tasks.Task;
import com.melleto.gibikeapp.presenter.interactor.BluetoothInteractor;
import com.melleto.gibikeapp.presenter.interactor.UserPreferencesInteractor;
import com.melleto.gibikeapp.view.activity.SplashActivity;
import com.melleto.gibikeapp.view.fragment.MySettingsFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static com.melleto.gibikeapp.application.util.Logger.LOGI;
import static com.melleto.gibikeapp.application.util.Logger.makeLogTag;

public class GiBikeBLEService extends Service implements BluetoothInteractor.BoardListener {

    // local broadcast manager constants
    public static final String GIBIKE_BLE_SERVICE_RESULT_ACTION = "GIBIKE_BLE_SERVICE_RESULT_ACTION";
    /**
     * Key of the extra that names the event in every broadcast this service sends; its value is
     * one of the RESULT_METHOD_* strings, so receivers of the single shared action can tell the
     * events apart.
     */
    public static final String RESULT_METHOD = "RESULT_METHOD";
    public static final String RESULT_METHOD_SCAN_FINISHED = "RESULT_METHOD_SCAN_FINISHED";
    public static final String RESULT_METHOD_ON_ERROR = "RESULT_METHOD_ON_ERROR";
    public static final String RESULT_METHOD_UPDATE_NEEDED = "RESULT_METHOD_UPDATE_NEEDED";
    public static final String RESULT_METHOD_INSTALL_FIRMWARE_FINISH = "RESULT_METHOD_INSTALL_FIRMWARE_FINISH";
    public static final String RESULT_METHOD_UPDATE_MESSAGE_PROGRESS = "RESULT_METHOD_UPDATE_MESSAGE_PROGRESS";
    public static final String RESULT_METHOD_CONNECTION_STATE_CHANGE = "RESULT_METHOD_CONNECTION_STATE_CHANGE";
    public static final String RESULT_METHOD_BATTERY_MESSAGE_CHANGE = "RESULT_METHOD_BATTERY_MESSAGE_CHANGE";
    public static final String RESULT_METHOD_MAIN_MESSAGE_CHANGE = "RESULT_METHOD_MAIN_MESSAGE_CHANGE";
    public static final String RESULT_METHOD_DISTANCE_CHANGE = "RESULT_METHOD_DISTANCE_CHANGE";

    // result parameters
    public static final String EXTRA_GIBIKE_LIST = "EXTRA_GIBIKE_LIST";
    public static final String EXTRA_ERROR_MESSAGE = "EXTRA_ERROR_MESSAGE";
    public static final String EXTRA_IS_AUTOMATIC = "EXTRA_IS_AUTOMATIC";
    public static final String EXTRA_NEEDS_UPDATE_VALUE = "EXTRA_NEEDS_UPDATE_VALUE";
    public static final String EXTRA_UPDATE_PROGRESS_MESSAGE = "EXTRA_UPDATE_PROGRESS_MESSAGE";
    public static final String EXTRA_NEW_CONNECTION_STATE = "EXTRA_NEW_CONNECTION_STATE";
    public static final String EXTRA_NEW_BATTERY_MESSAGE = "EXTRA_NEW_BATTERY_MESSAGE";
    /**
     * Used in both directions: COMMAND_SEND_MAIN_MESSAGE reads a parcelable MainMessage under this
     * key, and onMainMessageChange broadcasts the received message under the same key.
     */
    public static final String EXTRA_MAIN_MESSAGE = "EXTRA_MAIN_MESSAGE";


    /**
     * One id serves the foreground notification, the progress notifications and the request code
     * of both SplashActivity PendingIntents, so a progress message posted under it replaces the
     * notification already shown under that id.
     */
    public static final int BLE_NOTIFICATION_ID = 80000;

    /**
     * SharedPreferences key of the access token read by COMMAND_GET_LATEST_FIRMWARE_FOR_CURRENT
     * and syncGiBikes; both fall back to an empty string when nothing is stored.
     */
    private static final String PREF_LATEST_TOKEN = "com.santext.gibike.LATEST_TOKEN";

    /*
     * Commands:
     */
    public static final String EXTRA_COMMAND = "EXTRA_COMMAND";

    /**
     * Needs a non-empty EXTRA_USER_ID and honours EXTRA_IS_AUTOMATIC; the alarm set by
     * scheduleNextScan sends this command with automatic set to true.
     */
    public static final String COMMAND_LOOK_FOR_MY_GIBIKES = "COMMAND_LOOK_FOR_MY_GIBIKES";
    public static final String COMMAND_START_SCANNER_WITH_LAST_MANUAL_SETTINGS = "COMMAND_START_SCANNER_WITH_LAST_MANUAL_SETTINGS";

    public static final String EXTRA_SERIAL = "EXTRA_SERIAL";
    public static final String EXTRA_RAW_FIRMWARE = "EXTRA_RAW_FIRMWARE";
    public static final String EXTRA_IS_UPDATE = "EXTRA_IS_UPDATE";
    public static final String EXTRA_DEVICE_ADDRESS_LIST = "EXTRA_DEVICE_ADDRESS_LIST";
    /**
     * Needs non-empty EXTRA_USER_ID, EXTRA_SERIAL and EXTRA_RAW_FIRMWARE; EXTRA_IS_UPDATE,
     * EXTRA_UUID, EXTRA_DEVICE_ADDRESS_LIST and EXTRA_FIRMWARE_ID are passed through as given,
     * null included.
     */
    public static final String COMMAND_INSTALL_OR_UPDATE_FIRMWARE = "COMMAND_INSTALL_OR_UPDATE_FIRMWARE";
    public static final String EXTRA_FIRMWARE_ID = "EXTRA_FIRMWARE_ID";
    public static final String EXTRA_UUID = "EXTRA_UUID";

    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";

    public static final String COMMAND_DISCONNECT = "COMMAND_DISCONNECT";

    public static final String COMMAND_SEND_MAIN_MESSAGE = "COMMAND_SEND_MAIN_MESSAGE";

    /**
     * Index handed to connectToDevice; a missing extra reads as -1, and then no connection is
     * attempted.
     */
    public static final String EXTRA_DEVICE_INDEX = "EXTRA_DEVICE_INDEX";
    public static final String COMMAND_CONNECT_TO_DEVICE = "COMMAND_CONNECT_TO_DEVICE";

    public static final String COMMAND_START_SCANNER_WITH_CURRENT_SETTINGS = "COMMAND_START_SCANNER_WITH_CURRENT_SETTINGS";

    public static final String COMMAND_SWITCH_TO_BOOTLOADER_MODE = "COMMAND_SWITCH_TO_BOOTLOADER_MODE";

    public static final String COMMAND_RESET_BLUETOOTH_AND_SCAN = "COMMAND_RESET_BLUETOOTH_AND_SCAN";

    public static final String COMMAND_GET_LATEST_FIRMWARE_FOR_CURRENT = "COMMAND_GET_LATEST_FIRMWARE_FOR_CURRENT";

    public static final String COMMAND_READ_STATE = "COMMAND_READ_STATE";

    @Inject
    BluetoothInteractor bluetoothInteractor;


    @Inject
    UserPreferencesInteractor userPreferencesInteractor;

    @Inject
    SharedPreferences preferences;

    @Inject
    GiBikeApiService apiService;

    @Inject
    UserSerialRepository userSerialRepository;

    /**
     * Bound to the main looper, so the delayed reconnect after a firmware install runs on the main
     * thread whatever thread delivered the callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 15000 ms, so an alarm armed at 100000 ms of wall-clock time fires at 115000 ms.
     */
    private final int NEXT_WAKE_DELAY_MILLIS = 15000;

    private AlarmManager alarmMgr;
    /**
     * Remembered so the next scheduleNextScan can cancel the alarm it replaces.
     */
    private PendingIntent alarmIntent;

    private final String TAG = makeLogTag(GiBikeBLEService.class);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients drive the service only through start intents and listen
        // to its local broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        LOGI(TAG, "onCreate()");
        super.onCreate();

        ((GiBikeApplication) getApplication())
                .provideApplicationComponent().inject(this);

        // Makes an automatic look-for-bikes attempt as soon as the service is created, without
        // waiting for the first alarm.
        scanNow();
        scheduleNextScan();
        bluetoothInteractor.setBoardListener(this);
    }

    @Override
    public void onDestroy() {
        LOGI(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * Reads the last stored user id and, when there is one, runs an automatic search, so it is
     * subject to the Bluetooth-on, lock and permission checks in handleLookForMyGiBikes; with no
     * stored user id it does nothing.
     */
    private void scanNow() {
        String userId = Utils.getLatestUserId(preferences);
        if(userId != null && !userId.isEmpty()) {
            handleLookForMyGiBikes(userId, true);
        }
    }

    /**
     * Arms a one-shot RTC_WAKEUP alarm 15 s ahead. When the alarm restarts the service,
     * handleCommand calls this method again, so the alarms form a chain that keeps going until no
     * user id is stored.
     */
    private void scheduleNextScan() {
        long calendar = System.currentTimeMillis() + NEXT_WAKE_DELAY_MILLIS;

        String userId = Utils.getLatestUserId(preferences);

        //check that the parameter is not null or empty
        if (userId != null && !userId.isEmpty()) {
            // Fetched again on each call because cancelAllAlarms below dereferences it.
            alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // cancel the alarms
            cancelAllAlarms();

            Intent intent = new Intent(getApplicationContext(), GiBikeBLEService.class);
            // set parameters of the service
            intent.putExtra(GiBikeBLEService.EXTRA_COMMAND, GiBikeBLEService.COMMAND_LOOK_FOR_MY_GIBIKES);
            intent.putExtra(GiBikeBLEService.EXTRA_USER_ID, userId);
            intent.putExtra(GiBikeBLEService.EXTRA_IS_AUTOMATIC, true);

            // The same target class, request code 0 and FLAG_UPDATE_CURRENT give back the matching
            // PendingIntent with its extras replaced by the current user id.
            alarmIntent = PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // set, rather than a repeating alarm, fires once; the chain continues only because
            // each run schedules the next alarm.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar, alarmIntent);
        }

    }

    /**
     * Cancels only the alarm remembered in alarmIntent; right after the service is created that
     * field is null, so nothing is cancelled.
     */
    private void cancelAllAlarms() {
        if (alarmIntent != null) {
            alarmMgr.cancel(alarmIntent);
        }
    }

    private void cancelNotification(int notificationId) {
        NotificationManagerCompat mgr = NotificationManagerCompat.from(this);
        mgr.cancel(notificationId);
    }

    /**
     * START_STICKY lets the system recreate the service after killing it and then call here with a
     * null intent, which handleCommand stops at its first check.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOGI(TAG, "onStartCommand()");
        handleCommand(intent);
        return START_STICKY;
    }

    /**
     * Reads every extra up front, re-arms the alarm, then dispatches on EXTRA_COMMAND. Required
     * extras are checked by throwing NullPointerException, which propagates out of onStartCommand.
     */
    private void handleCommand(Intent intent) {

        LOGI(TAG, "handleCommand()");

        if(intent == null) {
            LOGI(TAG, "Intent is null");
            return;
        }

        /* log intent data */
        Bundle bundle = intent.getExtras();

        // Logs every non-null extra by key so each incoming command can be traced.
        LOGI(TAG, "Bundle values:");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    LOGI(TAG, "Key: " + key + " Value: " + value.toString());
                }
            }
        }

        // read the command parameters
        String userId = intent.getStringExtra(GiBikeBLEService.EXTRA_USER_ID);
        String firmware = intent.getStringExtra(GiBikeBLEService.EXTRA_RAW_FIRMWARE);
        String serial = intent.getStringExtra(GiBikeBLEService.EXTRA_SERIAL);
        String[] deviceAddressList = intent.getStringArrayExtra(GiBikeBLEService.EXTRA_DEVICE_ADDRESS_LIST);
        String uuid = intent.getStringExtra(GiBikeBLEService.EXTRA_UUID);
        String firmwareId = intent.getStringExtra(GiBikeBLEService.EXTRA_FIRMWARE_ID);
        boolean isUpdate = intent.getBooleanExtra(GiBikeBLEService.EXTRA_IS_UPDATE,false);
        boolean isAutomaticConnection = intent.getBooleanExtra(GiBikeBLEService.EXTRA_IS_AUTOMATIC,false);
        String command = intent.getStringExtra(GiBikeBLEService.EXTRA_COMMAND);

        // Runs before the null-command check, so an intent with no command still pushes the next
        // automatic scan 15 s out.
        scheduleNextScan();

        if(command == null) {
            LOGI(TAG, "Command is null.");
            return;
        }

        // A string switch matches by equals; an unrecognised command reaches default and does
        // nothing.
        switch (command) {
            case COMMAND_LOOK_FOR_MY_GIBIKES: {
                if (userId == null || userId.isEmpty()) {
                    throw new NullPointerException("userId cannot be null or empty");
                }

                // Passes the caller's automatic flag, false when absent, so user-started searches
                // skip the Bluetooth-on and lock checks.
                handleLookForMyGiBikes(userId, isAutomaticConnection);
            }
            break;

            case COMMAND_INSTALL_OR_UPDATE_FIRMWARE: {
                if (userId == null || userId.isEmpty()) {
                    throw new NullPointerException("userId cannot be null or empty");
                }

                if (serial == null || serial.isEmpty()) {
                    throw new NullPointerException("serial cannot be null or empty");
                }

                if (firmware == null || firmware.isEmpty()) {
                    throw new NullPointerException("firmware cannot be null or empty");
                }

                handleInstallOrUpdateFirmware(userId, serial, firmware,
                        isUpdate, uuid, deviceAddressList, firmwareId);
            }
            break;

            case COMMAND_DISCONNECT: {
                // Closes the interactor's connection; how the resulting state reaches
                // onBLEConnectionStateChange is up to the interactor.
                bluetoothInteractor.close();
            }
            break;
            case COMMAND_SEND_MAIN_MESSAGE: {
                MainMessage mainMessage = intent.getParcelableExtra(EXTRA_MAIN_MESSAGE);
                if(mainMessage != null) {
                    // A missing or null message is ignored without notice.
                    bluetoothInteractor.writeMainMessage(mainMessage);
                }
            }
            break;
            case COMMAND_CONNECT_TO_DEVICE: {
                int deviceIndex = intent.getIntExtra(GiBikeBLEService.EXTRA_DEVICE_INDEX, -1);
                if (deviceIndex != -1) {
                    bluetoothInteractor.connectToDevice(deviceIndex);
                }
            }
            break;
            case COMMAND_START_SCANNER_WITH_CURRENT_SETTINGS: {
                bluetoothInteractor.startScannerWithCurrentSettings();
            }
            break;
            case COMMAND_SWITCH_TO_BOOTLOADER_MODE: {
                bluetoothInteractor.switchGiBikeToBootloaderMode();
            }
            break;
            case COMMAND_RESET_BLUETOOTH_AND_SCAN: {
                // Restarts Bluetooth and then scans. The post action also clears the interactor's
                // pending after-Bluetooth-on action so the scan is not started again by that hook.
                bluetoothInteractor.restartBluetoothServiceWithPostAction(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothInteractor.startScannerWithCurrentSettings();
                        bluetoothInteractor.setPendingActionAfterBluetoothOn(null);
                    }
                });
            }
            break;
            case COMMAND_GET_LATEST_FIRMWARE_FOR_CURRENT: {
                // The token is read before the user id is validated; an absent token reaches the
                // interactor as an empty string.
                String token = preferences.getString(PREF_LATEST_TOKEN, "");

                if (userId == null || userId.isEmpty()) {
                    throw new NullPointerException("userId cannot be null or empty");
                }

                bluetoothInteractor.getLatestFirmwareForCurrentGiBike(token, userId);
            }
            break;
            case COMMAND_READ_STATE: {
                // The only branch that checks the injected interactor for null before using it.
                if (bluetoothInteractor != null) {
                    bluetoothInteractor.readBoardState();
                }
            }
            break;
            case COMMAND_START_SCANNER_WITH_LAST_MANUAL_SETTINGS: {
                // We do the scanning only under the following conditions:
                // - The user is disconnected.
                // - OR the call is manual.

                if (
                        bluetoothInteractor.getCurrentConnectionState() == BluetoothInteractor.ConnectionState.DISCONNECTED ||
                                !isAutomaticConnection
                        ) {
                    // Safe to start scanner.
                    bluetoothInteractor.startScannerWithLastManualSettings();
                }

            }
            break;
            default:
                break;

        }
    }

    /**
     * Holds the loader started by the latest retrieveAllMyGibikes call so the next call can reset
     * it.
     */
    private CursorLoader myGiBikesLoader;

    /**
     * Retrieve a list of all the user's GiBikes.
     * onLoadCompleteListener - The callback to execute after the list is retrieved
     */
    private void retrieveAllMyGibikes(Loader.OnLoadCompleteListener<Cursor> onLoadCompleteListener) {
        // Uses the user id stored in preferences, not the id passed to handleLookForMyGiBikes. If
        // it is empty no loader starts, the listener is never called, and neither a scan nor an
        // error follows.
        String userId = Utils.getLatestUserId(preferences);

        if (!TextUtils.isEmpty(userId)) {
            Uri userSerialUri = UserSerialEntry.buildUriWithUserIdAndSerialId(
                    userId, "");
            // Queries the user-serial content URI with no projection or selection, sorted by
            // DEFAULT_SORT_DESC.
            CursorLoader cursorLoader = new CursorLoader(
                    this, userSerialUri, null, null, null,
                    UserSerialEntry.DEFAULT_SORT_DESC
            );
            // The listener is registered before startLoading so the first result is delivered to
            // it.
            cursorLoader.registerListener(1245, onLoadCompleteListener);
            // Only the latest loader keeps watching the user's bikes; the one before it and its
            // cursor are released.
            if (myGiBikesLoader != null) {
                myGiBikesLoader.reset();
            }
            myGiBikesLoader = cursorLoader;
            // Results come back asynchronously through the listener, so this method returns before
            // any scan starts.
            cursorLoader.startLoading();
        }
    }

    /**
     * Use this for connection only, do not use this to send or receive data. For the latter, see: {@link #COMMAND_SEND_MAIN_MESSAGE} and {@link #onMainMessageChange(MainMessage)}
     */
    private void handleLookForMyGiBikes(final String userId, final boolean isAutomaticConnection) {
        // Runs its gates in order: the state must be DISCONNECTED; for automatic calls Bluetooth
        // must be on and the auto-scan lock off; for every call fine-location permission must be
        // granted. Only then are the active bikes loaded and the scan started.
        BluetoothInteractor.ConnectionState currentConnectionState =
                bluetoothInteractor.getCurrentConnectionState();

        if (currentConnectionState != BluetoothInteractor.ConnectionState.DISCONNECTED) {
            LOGI(TAG, "can't start scanning because state is not DISCONNECTED");
            return;
        }

        LOGI(TAG, "isAutomaticConnection: " + isAutomaticConnection);

        // If the call is automatic, then verify if the Bluetooth service is turned on.
        // You cannot start an automatic scan if it is not.

        if (isAutomaticConnection && !bluetoothInteractor.isBluetoothServiceOn()) {
            LOGI(TAG, "Cannot auto-connect if Bluetooth service is off");
            return;
        }

        // If the call to auto connect (meaning that it is not initiated by the user), then we
        // check the state of a certain flag in SharedPreferences. This flag is activated when the
        // user decides to disconnect from the GiBike via the UI. If this flag is activated, you
        // must not attempt any auto connect, nor do any auto-scanning.
        boolean lockAutoScan = preferences.getBoolean(MySettingsFragment.
                PREFERENCE_LOCK_AUTO_SCAN, false);
        if (isAutomaticConnection && lockAutoScan) {
            LOGI(TAG, "Lock autoScan is On. This probably means the user has disconnected manually.");
            return;
        }

        // Applies to manual calls too, so a user-started search with the permission denied returns
        // without a broadcast.
        if (PERMISSION_DENIED == ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            LOGI(TAG, "Cannot launch BLE scan if we don't have ACCESS_FINE_LOCATION permissions");
            return;
        }

        // Each delivery of the loader rebuilds the address list from scratch and starts a
        // user-mode scan when at least one address is found.
        retrieveAllMyGibikes(new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
                List<String> deviceAddressList = new ArrayList<>();
                // Keeps only active rows with a non-empty address, without duplicates: rows
                // (active, A), (inactive, B), (active, A), (active, empty) give just [A].
                while (data.moveToNext()) {
                    boolean activation = data.getLong(data.getColumnIndex(UserSerialEntry.
                            COLUMN_ACTIVATION)) != 0;

                    if (activation) {
                        String address = data.getString(data.getColumnIndex(UserSerialEntry.
                                COLUMN_DEVICE_ADDRESS));
                        if (address != null && !address.isEmpty() &&
                                !deviceAddressList.contains(address)) {
                            deviceAddressList.add(address);
                        }
                    }
                }

                // An empty String[0] makes toArray allocate an array of the right size.
                String[] deviceAddressArray = deviceAddressList.toArray(new String[0]);

                if(deviceAddressArray.length > 0) {
                    bluetoothInteractor.startScannerForUserModeConnection(userId,
                            deviceAddressArray, isAutomaticConnection);
                } else {
                    LOGI(TAG, "User does not have any bike activated, so we're not scanning.");
                    // Inform the user.
                    if (!isAutomaticConnection) {
                        onError(getString(R.string.dialog_no_activated_bikes_message));
                    }
                }
            }
        });

    }

    /**
     * A fresh install is refused while CONNECTED, but an update may proceed while connected. Once
     * the scanner is started for the firmware process, the service goes to the foreground.
     */
    private void handleInstallOrUpdateFirmware(String userToken, String serial, String firmware,
                                               boolean isUpdate, String uuid,
                                               String[] deviceAddressList, String firmwareId) {
        BluetoothInteractor.ConnectionState connectionState = bluetoothInteractor.getCurrentConnectionState();
        // If not update, then check if currently connected. If yes, abort installation.
        if (!isUpdate && connectionState == BluetoothInteractor.ConnectionState.CONNECTED) {
            LOGI(TAG, "can't start scanning and install firmware because state is CONNECTED");
            return;
        }
        bluetoothInteractor.startScannerForFirmwareProcess(userToken, serial, firmware,
                isUpdate, uuid, deviceAddressList, firmwareId);

        // Calls the three-argument overload below, which builds the notification and passes it to
        // Service.startForeground.
        startForeground(BLE_NOTIFICATION_ID, "Gi Fly", "Preparing to activate your Gi Fly");
    }

    /**
     * Posts a notification with an indeterminate progress bar that opens SplashActivity. The
     * optional bundle is copied into that intent, and FLAG_UPDATE_CURRENT replaces the extras of
     * an earlier PendingIntent with the same request code.
     */
    private void sendNotification(int id, String title, String msg, Bundle data) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(this, SplashActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (data != null) {
            resultIntent.putExtras(data);
        }

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, BLE_NOTIFICATION_ID, resultIntent, PendingIntent
                        .FLAG_UPDATE_CURRENT);

        Notification.Builder mBuilder =
                new Notification.Builder(this)
                        .setSmallIcon(getNotificationIcon()).setContentTitle(title)
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg).setProgress(0, 0, true)
                        .setAutoCancel(true);

        // setColor exists only from API 21, so older versions keep the default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * API 21 and later get the lollypop drawable, older versions the plain one.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.giflybike_notification_lollypop : R.drawable.giflybike_notification;
    }

    /**
     * Broadcasts the scan result with the automatic flag taken from the interactor's connection
     * settings. The list extra is left out when devices is null, so receivers must handle its
     * absence.
     */
    @Override
    public void onGiBikeScanFinished(List<String> devices) {
        Intent intent = new Intent(GiBikeBLEService.GIBIKE_BLE_SERVICE_RESULT_ACTION)
                .putExtra(GiBikeBLEService.RESULT_METHOD, GiBikeBLEService.RESULT_METHOD_SCAN_FINISHED);

        intent.putExtra(EXTRA_IS_AUTOMATIC, bluetoothInteractor.getGiBikeConnectionSettings().
                isAutomaticConnection());

        if (devices != null) {
            // Copied into an ArrayList because putStringArrayListExtra accepts only that type.
            intent.putStringArrayListExtra(GiBikeBLEService.EXTRA_GIBIKE_LIST, new ArrayList<>(devices));
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onBLEConnectionStateChange(BluetoothInteractor.ConnectionState newConnectionState) {
        Intent intent = new Intent(GiBikeBLEService.GIBIKE_BLE_SERVICE_RESULT_ACTION)
                .putExtra(GiBikeBLEService.RESULT_METHOD, GiBikeBLEService.RESULT_METHOD_CONNECTION_STATE_CHANGE)
                .putExtra(GiBikeBLEService.EXTRA_NEW_CONNECTION_STATE, newConnectionState);

        // The state is broadcast before the foreground change, so receivers hear of it even while
        // the notification is still being built.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (newConnectionState == BluetoothInteractor.ConnectionState.CONNECTED) {
            // On CONNECTED the service moves to the foreground with a connected message and
            // vibrates for 500 ms. On DISCONNECTED, stopForeground(true) also removes the
            // notification; other states leave the foreground state as it is.
            startForeground(BLE_NOTIFICATION_ID, "Gi Fly", "You are connected to your Gi Fly");
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            v.vibrate(500);
        } else if (newConnectionState == BluetoothInteractor.ConnectionState.DISCONNECTED) {
            stopForeground(true);
        }
    }

    @Override
    public void onMainMessageChange(MainMessage mainMessage) {
        Intent intent = new Intent(GiBikeBLEService.GIBIKE_BLE_SERVICE_RESULT_ACTION)
                .putExtra(GiBikeBLEService.RESULT_METHOD, GiBikeBLEService.RESULT_METHOD_MAIN_MESSAGE_CHANGE)
                .putExtra(EXTRA_MAIN_MESSAGE, mainMessage);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onBatteryMessageChange(BatteryMessage batteryMessage) {
        Intent intent = new Intent(GiBikeBLEService.GIBIKE_BLE_SERVICE_RESULT_ACTION)
                .putExtra(GiBikeBLEService.RESULT_METHOD, GiBikeBLEService.RESULT_METHOD_BATTERY_MESSAGE_CHANGE)
                .putExtra(GiBikeBLEService.EXTRA_NEW_BATTERY_MESSAGE, batteryMessage);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onError(String displayError) {
        // Falls back to false when the interactor has no connection settings, so an error raised
        // before any scan is reported as manual.
        boolean isAutomatic = false;
        if (bluetoothInteractor.getGiBikeConnectionSettings() != null) {
            isAutomatic = bluetoothInteractor.getGiBikeConnectionSettings().isAutomaticConnection();
        }
        Intent intent = new Intent(GiBikeBLEService.GIBIKE_BLE_SERVICE_RESULT_ACTION)
                .putExtra(GiBikeBLEService.RESULT_METHOD, GiBikeBLEService.RESULT_METHOD_ON_ERROR)
                .putExtra(GiBikeBLEService.EXTRA_IS_AUTOMATIC, isAutomatic)
                .putExtra(GiBikeBLEService.EXTRA_ERROR_MESSAGE, displayError);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Any error drops foreground state and removes the notification, whichever flow raised it.
        stopForeground(true);
    }

    /**
     * Starts a serial sync, broadcasts completion and leaves the foreground. After
     * CONNECT_AFTER_INSTALL_DELAY it updates the connection settings on the main thread, restarts
     * Bluetooth and scans again with the current settings.
     */
    @Override
    public void onFirmwareInstallFinish() {

        //sync all gibikes for actual user
        syncGiBikes();

        Intent intent = new Intent(GiBikeBLEService.GIBIKE_BLE_SERVICE_RESULT_ACTION)
                .putExtra(GiBikeBLEService.RESULT_METHOD, GiBikeBLEService.RESULT_METHOD_INSTALL_FIRMWARE_FINISH);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        stopForeground(true);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Connection settings are updated before the Bluetooth restart, so the scan in the
                // post action runs with the post-install settings.
                bluetoothInteractor.updateConnectionSettingsAfterSuccessfulFirmwareInstall(false, false);
                bluetoothInteractor.
                        restartBluetoothServiceWithPostAction(new Runnable() {
                            @Override
                            public void run() {
                                bluetoothInteractor.startScannerWithCurrentSettings();
                            }
                        });
            }
        }, BLEDelayTimesConstants.CONNECT_AFTER_INSTALL_DELAY);
    }

    @Override
    public void onUpdateCheck(boolean needsUpdate) {
        Intent intent = new Intent(GiBikeBLEService.GIBIKE_BLE_SERVICE_RESULT_ACTION)
                .putExtra(GiBikeBLEService.EXTRA_NEEDS_UPDATE_VALUE, needsUpdate)
                .putExtra(GiBikeBLEService.RESULT_METHOD, GiBikeBLEService.RESULT_METHOD_UPDATE_NEEDED);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Always broadcasts the progress text. Only while the state is INSTALLING is it also posted as
     * a notification under BLE_NOTIFICATION_ID, so each message replaces the one before it.
     */
    @Override
    public void onUpdateMessageProgress(String message) {
        Intent intent = new Intent(GiBikeBLEService.GIBIKE_BLE_SERVICE_RESULT_ACTION)
                .putExtra(GiBikeBLEService.RESULT_METHOD, GiBikeBLEService.RESULT_METHOD_UPDATE_MESSAGE_PROGRESS)
                .putExtra(GiBikeBLEService.EXTRA_IS_AUTOMATIC, bluetoothInteractor.getGiBikeConnectionSettings().
                        isAutomaticConnection())
                .putExtra(GiBikeBLEService.EXTRA_UPDATE_PROGRESS_MESSAGE, message);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        BluetoothInteractor.ConnectionState currentState = bluetoothInteractor.getCurrentConnectionState();
        if (currentState == BluetoothInteractor.ConnectionState.INSTALLING) {
            sendNotification(BLE_NOTIFICATION_ID, "Gi Fly", message, null);
        }
    }

    /**
     * Overloads Service.startForeground(int, Notification) with a title and message. It builds the
     * same kind of notification as sendNotification but without a progress bar, and promotes the
     * service with it.
     */
    public void startForeground(int notificationId, String title, String message) {
        Intent resultIntent = new Intent(this, SplashActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, BLE_NOTIFICATION_ID, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder mBuilder =
                new Notification.Builder(this)
                        .setSmallIcon(getNotificationIcon()).setContentTitle(title)
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(message))
                        .setContentText(message).setContentIntent(resultPendingIntent)
                        .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

        startForeground(notificationId, mBuilder.build());
    }


    /**
     * Reads the stored access and refresh tokens, empty strings when absent, and starts
     * TaskExecutorService with a SyncUserSerialsTask, a request id and both tokens as extras. The
     * sync then runs in that service, not here.
     */
    public void syncGiBikes(){


        String currentActualToken = preferences.getString(PREF_LATEST_TOKEN, "");
        String refreshToken = preferences.getString("com.santext.gibike.REFRESH_TOKEN", "");
        Intent intent = new Intent(this, TaskExecutorService.class);
        Task task = new SyncUserSerialsTask();
        intent.putExtra("com.melleto.gibike.COMMAND", task);
        intent.putExtra("com.melleto.gibike.REQUEST_ID", 1010);
        intent.putExtra("com.santext.gibike.EXTRA_TOKEN", currentActualToken);
        intent.putExtra("com.melleto.gibikeapp.EXTRA_REFRESH_TOKEN", refreshToken);
        startService(intent);
    }

}
