/*
 * Runs the Bluetooth LE link between the app and a GiBike. Scans with the active connection
 * settings, connects to the single bike found or lists several for the user to pick, and after the
 * device analysis hands the link to a connect controller (user mode) or an install controller
 * (bootloader mode). A firmware update switches the bike to bootloader mode, power-cycles the
 * adapter and scans again. Shared state is the active settings, the connection state, a pending
 * post-Bluetooth-on action and a reset flag, which the adapter state receiver acts on. Every
 * outcome goes to one optional BoardListener.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.bluetooth.controllers.GiBikeConnectController;
import com.melleto.gibikeapp.application.bluetooth.controllers.GiBikeInstallFirmwareController;
import com.melleto.gibikeapp.application.bluetooth.controllers.GiBikeStateController;
import com.melleto.gibikeapp.application.bluetooth.controllers.GiBikeSwitchToBootloaderModeController;
import com.melleto.gibikeapp.application.bluetooth.utils.BLEDelayTimesConstants;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeConnectionSettings;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeDevice;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikesScanner;
import com.melleto.gibikeapp.application.events.ErrorEvent;
import com.melleto.gibikeapp.application.events.HideProgressEvent;
import com.melleto.gibikeapp.application.util.Lists;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.PreferenceUtil;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.application.util.sendlog.SendLog;
import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.data.firmware.FirmwareRepository;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.entities.businessModels.error.DetailError;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;
import com.melleto.gibikeapp.model.entities.transactionEntities.BatteryMessage;
import com.melleto.gibikeapp.model.entities.transactionEntities.Firmware;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.squareup.otto.Bus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static com.melleto.gibikeapp.application.bluetooth.utils.GiBikeDevice.GIBIKE_MODES.MODE_BOOTLOADER;
import static com.melleto.gibikeapp.application.bluetooth.utils.GiBikeDevice.GIBIKE_MODES.MODE_USER;
import static com.melleto.gibikeapp.application.util.Logger.LOGE;
import static com.melleto.gibikeapp.application.util.Logger.LOGI;
import static com.melleto.gibikeapp.application.util.Logger.makeLogTag;

/**
 * One instance serves as the listener for the scanner, the device and all three controllers, so
 * every callback below lands here and changes the same shared connection state and settings.
 */
@Singleton
public class BluetoothInteractor implements GiBikesScanner.GiBikeScanListener,
        GiBikeDevice.GiBikeDeviceListener,
        GiBikeConnectController.GiBikeConnectControllerListener,
        GiBikeInstallFirmwareController.GiBikeInstallFirmwareControllerListener,
        GiBikeStateController.GiBikeStateControllerListener,
        GiBikeSwitchToBootloaderModeController.SwitchToBootloaderModeControllerListener {

    private static final String TAG = makeLogTag(BluetoothInteractor.class);

    private final Context context;
    private final SharedPreferences sharedPreferences;
    private final Bus bus;
    private final FirmwareRepository firmwareRepository;
    private final UserSerialRepository userSerialRepository;
    private final GiBikeApiService giBikeApiService;
    /**
     * Injected once and reused for every connection; later steps swap the target with setDevice
     * rather than creating a new device object.
     */
    private GiBikesScanner scanner;
    private GiBikeDevice currentDevice;
    /**
     * Changed through updateConnectionState, which notifies the listener, and directly by reset,
     * which does not.
     */
    private ConnectionState currentConnectionState = ConnectionState.DISCONNECTED;
    /**
     * Filled only when a scan returns a count other than one, so connectToDevice can map the
     * picked name index back to a device; reset clears it.
     */
    private ArrayList<BluetoothDevice> devicesListed;
    private BoardListener boardListener;
    private GiBikeConnectController connectController;
    private GiBikeInstallFirmwareController installFirmwareController;
    private GiBikeStateController stateController;
    /**
     * Active settings, replaced by each start method and changed in place by the firmware update
     * paths; it stays null until one of the start methods has run.
     */
    private GiBikeConnectionSettings giBikeConnectionSettings;
    /**
     * Copy of the last settings built by a manual start, used by
     * startScannerWithLastManualSettings to start a scan with them again.
     */
    private GiBikeConnectionSettings lastManualConnectionSettings;
    private GiBikeSwitchToBootloaderModeController switchToBootloaderModeController;
    /**
     * Run by the receiver 200 ms after the adapter reports STATE_ON; each runnable set here clears
     * this field itself when it runs.
     */
    private Runnable pendingActionAfterBluetoothOn;
    /**
     * Set by restartBluetoothService so that the next STATE_OFF broadcast switches the adapter
     * back on; the receiver clears it after doing so.
     */
    private boolean needsBluetoothServiceReset = false;
    /**
     * Last non-null main message from the bike; onSaveLatestBikeState persists it and
     * clearLastKnownMainMessage drops it.
     */
    private MainMessage lastMainMessageKnown;
    private BluetoothInteractorHandler mHandler;
    /**
     * Last progress text. It starts empty and getLatestMessageUpdate can return it after the
     * listener has missed it.
     */
    private String latestMessageUpdate = "";


    @Inject
    public BluetoothInteractor(final Context context,
                               final SharedPreferences sharedPreferences,
                               final GiBikeApiService giBikeApiService,
                               final Bus bus,
                               final GiBikesScanner scanner,
                               final GiBikeDevice device,
                               final UserSerialRepository userSerialRepository,
                               final FirmwareRepository firmwareRepository) {

        // Only the application context is kept, so this long-lived singleton does not hold the
        // caller's context.
        this.context = context.getApplicationContext();
        this.giBikeApiService = giBikeApiService;
        this.sharedPreferences = sharedPreferences;
        this.bus = bus;
        this.scanner = scanner;
        this.currentDevice = device;
        this.userSerialRepository = userSerialRepository;
        this.firmwareRepository = firmwareRepository;
        // Adapter on/off broadcasts drive both the restart sequence and the deferred scan when
        // Bluetooth was off.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(mReceiver, filter);
        // Scan results come back through onGiBikesFound or onNoGibikesFound.
        scanner.setListener(this);
        // Delayed steps (bootloader switch, post-restart actions) are posted here, so close can
        // cancel all of them at once.
        mHandler = new BluetoothInteractorHandler(this);
    }

    public final void startScannerForUserModeConnection(String userId, String[] deviceAddressList, boolean isAutomaticConnection) {
        LOGI(TAG, "startScannerForUserModeConnection()");
        // Sets only the user id, the device addresses and the automatic flag, so both firmware
        // flags are false and startScannerWithCurrentSettings picks the MY_GIBIKES scan mode.
        giBikeConnectionSettings = new GiBikeConnectionSettings("",
                userId, "", false, false, deviceAddressList,"", isAutomaticConnection,"");
        startScannerWithCurrentSettings();
        // Only manual connections are saved, so an automatic reconnect never overwrites what
        // startScannerWithLastManualSettings will restore.
        if (!isAutomaticConnection) {
            lastManualConnectionSettings = new GiBikeConnectionSettings(giBikeConnectionSettings);
        }
    }

    public final void startScannerForFirmwareProcess(String userId, String serial, String firmware,
                                                     boolean needsToUpdateFirmware, String serialModelId,
                                                     String[] deviceAddressList, String firmwareId) {
        // Starts a new log file, unlocks automatic scans and cancels the notification with id 503
        // before any firmware work begins.
        SendLog.newFile();
        LOGI(TAG, "startScannerForFirmwareProcess()");
        ((GiBikeApplication) context.getApplicationContext()).unlockAutoScans();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(503);

        // Scanning is skipped only when an update is asked for while a bike is already connected;
        // the update then runs on the open link.
        if (needsToUpdateFirmware && currentConnectionState == ConnectionState.CONNECTED) {
            LOGI(TAG, "Already connected ! proceed switching to bootloader mode.");
            // The serial comparison ignores case; on a mismatch the listener gets a wrong-bike
            // error and the active settings stay as they were.
            if (serial.equalsIgnoreCase(giBikeConnectionSettings.getActivatedSerial())) {
                // Install false and update true, which is what onGiBikeConnectionSuccessful and
                // the later rescan in scan mode ANY expect.
                giBikeConnectionSettings = new GiBikeConnectionSettings(serial, userId, firmware,
                        false, true, deviceAddressList, serialModelId, false, firmwareId);
                switchGiBikeToBootloaderMode();
            } else {
                if (boardListener != null) {
                    boardListener.onError(context.getString(R.string.ble_update_wrong_gibike_selected_error));
                }
            }
        } else {
            // Exactly one firmware flag is set: needsToUpdateFirmware true gives update mode,
            // false gives install mode (install = !needsToUpdateFirmware).
            giBikeConnectionSettings = new GiBikeConnectionSettings(serial, userId, firmware,
                    !needsToUpdateFirmware, needsToUpdateFirmware, deviceAddressList, serialModelId, false, firmwareId);

            startScannerWithCurrentSettings();
        }
        // In the wrong-bike branch this copies the unchanged previous settings.
        lastManualConnectionSettings = new GiBikeConnectionSettings(giBikeConnectionSettings);
    }

    public void startScannerWithCurrentSettings() {
        LOGI(TAG, "startScannerWithCurrentSettings()");
        // When Bluetooth is off, enabling is asynchronous, so the scan is deferred: the runnable
        // reruns this method once the receiver sees STATE_ON.
        if (!isBluetoothServiceOn()) {
            changeBluetoothServiceStatus(true);
            pendingActionAfterBluetoothOn = new Runnable() {
                @Override
                public void run() {
                    startScannerWithCurrentSettings();
                    pendingActionAfterBluetoothOn = null;
                }
            };
        } else {
            // Only whether a firmware is present is logged, never its content.
            String firm = giBikeConnectionSettings.getFirmware() == null ? "NONE" : "YES";
            LOGI(TAG, "Connection settings: \n" +
                    "  userId: " + giBikeConnectionSettings.getCurrentUserId() + "\n" +
                    "  serial: " + giBikeConnectionSettings.getActivatedSerial() + "\n" +
                    "  firmware: " + firm + "\n" +
                    "  deviceAddressList: " + giBikeConnectionSettings.getDeviceAddressListString() + "\n" +
                    "  needsToInstall: " + giBikeConnectionSettings.isNeedToInstallFirmware() + "\n" +
                    "  isAutomaticConnection: " + giBikeConnectionSettings.isAutomaticConnection()  + "\n" +
                    "  needsToUpdate: " + giBikeConnectionSettings.isNeedToUpdateFirmware());
            // A scan with an empty user id is dropped. The state stays unchanged and the listener
            // is not told.
            if (giBikeConnectionSettings.getCurrentUserId().isEmpty()) {
                LOGI(TAG, "startScannerForUserModeConnection() - Attempted to run scanner but userId is empty.");
                return;
            }

            // If the scanner is not ready nothing happens and no state or progress is reported.
            if (scanner.ready()) {
                updateConnectionState(ConnectionState.SCANNING);
                onUpdateProgress(context.getString(R.string.looking_for_gi_flybikes));

                int timeoutScan = 0;
                GiBikesScanner.SCAN_MODES scanMode;
                String[] deviceAddressList = null;
                // A null or empty address list is passed to the scanner as null.
                if (giBikeConnectionSettings.getDeviceAddressList() != null
                        && giBikeConnectionSettings.getDeviceAddressList().length > 0) {
                    deviceAddressList = giBikeConnectionSettings.getDeviceAddressList();
                }
                // Install gives ALL_BOOTLOADER_MODE_GIBIKES, update gives ANY, neither gives
                // MY_GIBIKES; e.g. settings from startScannerForUserModeConnection always end in
                // MY_GIBIKES.
                if (giBikeConnectionSettings.isNeedToInstallFirmware()) {
                    scanMode = GiBikesScanner.SCAN_MODES.ALL_BOOTLOADER_MODE_GIBIKES;
                } else {
                    if (giBikeConnectionSettings.isNeedToUpdateFirmware()) {
                        scanMode = GiBikesScanner.SCAN_MODES.ANY;
                    } else {
                        scanMode = GiBikesScanner.SCAN_MODES.MY_GIBIKES;
                    }
                }

                // ScannerSettings is an inner class of the scanner, so it must be built through
                // the scanner instance.
                GiBikesScanner.ScannerSettings scannerSettings = scanner.new ScannerSettings(scanMode,
                        deviceAddressList, timeoutScan);
                scanner.startScan(scannerSettings);

            }
        }

    }

    public void startScannerWithLastManualSettings() {
        // Works on a copy so later in-place changes to the active settings don't alter the saved
        // manual ones; with nothing saved, the current settings are scanned again.
        if (lastManualConnectionSettings != null) {
            giBikeConnectionSettings = new GiBikeConnectionSettings(lastManualConnectionSettings);
        }
        startScannerWithCurrentSettings();
    }

    /**
     * Called after an install so the same connection continues with the new flags; the device gets
     * the updated settings too.
     */
    public void updateConnectionSettingsAfterSuccessfulFirmwareInstall(boolean needsToInstall, boolean needsToUpdate) {
        LOGI(TAG, "updateConnectionSettingsAfterSuccessfulFirmwareInstall()");
        giBikeConnectionSettings.setNeedToInstallFirmware(needsToInstall);
        giBikeConnectionSettings.setNeedToUpdateFirmware(needsToUpdate);
        if (!giBikeConnectionSettings.isAutomaticConnection()) {
            lastManualConnectionSettings = new GiBikeConnectionSettings(giBikeConnectionSettings);
        }
        currentDevice.setDeviceConnectionSettings(giBikeConnectionSettings);
    }

    public void setPendingActionAfterBluetoothOn(Runnable pendingActionAfterBluetoothOn) {
        this.pendingActionAfterBluetoothOn = pendingActionAfterBluetoothOn;
    }

    public void restartBluetoothService() {
        LOGI(TAG, "restartBluetoothService()");
        // The flag must be set before disabling, because the receiver only turns the adapter back
        // on at STATE_OFF when it sees this flag.
        needsBluetoothServiceReset = true;
        changeBluetoothServiceStatus(false);
    }

    /**
     * Closes the current link first, then queues the runnable to run after the adapter comes back
     * on, replacing any pending action.
     */
    public void restartBluetoothServiceWithPostAction(Runnable runnable) {
        if (currentDevice != null) {
            currentDevice.close();
        }
        LOGI(TAG, "restartBluetoothServiceWithPostAction()");
        pendingActionAfterBluetoothOn = runnable;
        restartBluetoothService();
    }

    public GiBikeConnectionSettings getGiBikeConnectionSettings() {
        return giBikeConnectionSettings;
    }

    public final void close() {
        // Cancels every delayed step posted on the handler, including a queued bootloader switch
        // or post-restart action.
        mHandler.removeCallbacksAndMessages(null);
        // Device close and scan cancel run only when a connection is active; reset always runs and
        // sets DISCONNECTED without telling the listener.
        if (currentConnectionState != ConnectionState.DISCONNECTED
                && currentConnectionState != ConnectionState.DISCONNECTING) {
            if (currentDevice != null) {
                currentDevice.close();
                updateConnectionState(ConnectionState.DISCONNECTED);
            }
            if (scanner != null) {
                scanner.cancel();
            }
        }
        reset();
    }


    private void checkNeedsUpdate(final Firmware firmwareResponse, final String serial, final String userId) {

        // Ownership is checked with the active settings' user id, while the record is then loaded
        // with the userId argument.
        if(userSerialRepository.checkOwnership(giBikeConnectionSettings.getCurrentUserId(),serial)){
            userSerialRepository.getForSerialIdAndUserId(serial, userId, new BaseDataSource.LoadDataCallback<UserSerial>() {
                @Override
                public void onDataLoaded(UserSerial result) {
                    final boolean needsUpdate = result.isNeedsUpdate();
                    // Only a serial flagged as needing an update and carrying a firmware id leads
                    // to a stored-firmware lookup; otherwise nothing is reported.
                    if (needsUpdate && result.getSerial().firmwareId != null && !result.getSerial().firmwareId.isEmpty()) {
                        firmwareRepository.getFirmwareForSerialId(serial, new BaseDataSource.LoadDataCallback<Firmware>() {
                            //comparing the new firmware to update the update card
                            @Override
                            public void onDataLoaded(Firmware result) {
                                // Ids are compared ignoring case; when the stored firmware matches
                                // the server's latest, the user is not notified again.
                                if (!result.getId().equalsIgnoreCase(firmwareResponse.getId())) {
                                    notifyUserOfAvailableFirmwareUpdate(firmwareResponse, serial, needsUpdate);
                                }
                            }
                            //show update card with the new firmware info
                            @Override
                            public void onDataNotAvailable() {
                                // No stored firmware for the serial counts as a new one, so the
                                // update is offered.
                                notifyUserOfAvailableFirmwareUpdate(firmwareResponse, serial, needsUpdate);
                            }
                        });
                    }
                }
                @Override
                public void onDataNotAvailable() {

                }
            });
        }
    }

    //insert the new firmware in database and notify the listener
    private void notifyUserOfAvailableFirmwareUpdate(final Firmware firmwareResponse, final String serialId, final boolean needsUpdate){
        // Settings change only after the insert succeeds; if it fails the listener is not called
        // and the settings stay unchanged.
        firmwareRepository.insertWithSerialId(firmwareResponse, serialId, new BaseDataSource.UpdateDataCallback<Firmware>() {
            @Override
            public void onDataUpdated(Firmware result) {
                // The firmware payload is built from the response's data URI and kept in the
                // settings for a later install.
                String firmware = Utils.buildFirmwareFromDataUri(firmwareResponse.getData());
                // Puts the active settings into update mode for this serial, so the next
                // bootloader switch and rescan use this firmware.
                giBikeConnectionSettings.setNeedToUpdateFirmware(true);
                giBikeConnectionSettings.setFirmware(firmware);
                giBikeConnectionSettings.setFirmwareId(firmwareResponse.getId());
                giBikeConnectionSettings.setActivatedSerial(serialId);
                if (boardListener != null) {
                    boardListener.onUpdateCheck(needsUpdate);
                }
            }
            @Override
            public void onDataNotAvailable() {
            }
        });
    }



    /**
     * Asynchronously fetches the latest firmware for the connected GiBike and checks whether it needs an update.
     */
    public void getLatestFirmwareForCurrentGiBike(String token, final String userId) {
        // The serial comes from the device's own settings, so a device must have settings attached
        // before this is called.
        final String serial = currentDevice.getDeviceConnectionSettings().getActivatedSerial();
        giBikeApiService.latestFirmware(token, serial, new Callback<Firmware>() {

            @Override
            public void success(Firmware firmwareResponse, Response response) {
                checkNeedsUpdate(firmwareResponse, serial, userId);
            }

            @Override
            public void failure(RetrofitError error) {
                // The error body may not parse; progress is hidden either way, but an ErrorEvent
                // is posted only when a message was parsed.
                DetailError errorResponse = (DetailError) error.getBodyAs(DetailError.class);
                bus.post(new HideProgressEvent());
                if (errorResponse != null) {
                    Logger.LOGE(TAG, errorResponse.getMessage(), error);
                    bus.post(new ErrorEvent(errorResponse.getMessage()));
                }
            }
        });
    }

    public String getLatestMessageUpdate() {
        // Null means no progress text to show: no device, no settings, or an automatic connection.
        if (currentDevice == null || currentDevice.getDeviceConnectionSettings() == null
                || currentDevice.getDeviceConnectionSettings().isAutomaticConnection() ) {
            return null;
        } else {
            return latestMessageUpdate;
        }
    }

    public void switchGiBikeToBootloaderMode() {
        LOGI(TAG, "switchGiBikeToBootloaderMode()");
        // A missing device is only logged and the call returns without notifying the listener.
        if (currentDevice == null) {
            LOGE(TAG, "currentDevice is null", new NullPointerException("currentDevice is null"));
            return;
        } else {
            // A bike in user mode gets a new switch controller each time, with results returned
            // through onSwitchToBootloaderModeError or onSwitchToBootloaderModeSuccess.
            if (currentDevice.getMode() == MODE_USER) {
                switchToBootloaderModeController = new GiBikeSwitchToBootloaderModeController(
                        context, currentDevice, sharedPreferences, giBikeApiService, userSerialRepository);
                switchToBootloaderModeController.switchToBootloaderMode(this);
                if (boardListener != null) {
                    boardListener.onUpdateMessageProgress(context.getString(R.string.firmware_process_starting_update));
                }
            } else {
                LOGI(TAG, "GiBike already in bootloader mode");
                // Any other mode skips the switch and goes straight to the adapter restart and
                // rescan.
                resetAndInstallFirmwareToDevice();
            }
        }
    }

    /**
     * Clears the connection state and controllers without firing a state change, so callers that
     * need the listener told must call updateConnectionState first.
     */
    private void reset() {
        LOGI(TAG, "reset()");
        currentConnectionState = ConnectionState.DISCONNECTED;
        currentDevice.close();
        devicesListed = null;
        connectController = null;
        installFirmwareController = null;
        stateController = null;
    }

    private void updateConnectionState(ConnectionState newState) {
        LOGI(TAG, "updateConnectionState()");
        // Computed before assignment; a repeat of the current state causes no notification, e.g.
        // DISCONNECTED to DISCONNECTED stays silent.
        boolean changed = newState != currentConnectionState;
        // Each of the eight constants maps to itself, so the state always ends equal to newState;
        // a null newState throws at the switch.
        switch (newState) {
            case SCANNING:
                LOGI(TAG, "Connection state: SCANNING");
                currentConnectionState = ConnectionState.SCANNING;
                break;
            case CONNECTING:
                LOGI(TAG, "Connection state: CONNECTING");
                currentConnectionState = ConnectionState.CONNECTING;
                break;
            case CONNECTED:
                LOGI(TAG, "Connection state: CONNECTED");
                currentConnectionState = ConnectionState.CONNECTED;
                break;
            case DISCONNECTING:
                LOGI(TAG, "Connection state: DISCONNECTING");
                currentConnectionState = ConnectionState.DISCONNECTING;
                break;
            case WAITING_BOARD_SETUP:
                LOGI(TAG, "Connection state: WAITING_BOARD_SETUP");
                currentConnectionState = ConnectionState.WAITING_BOARD_SETUP;
                break;
            case DISCONNECTED:
                LOGI(TAG, "Connection state: DISCONNECTED");
                currentConnectionState = ConnectionState.DISCONNECTED;
                break;
            case INSTALLING:
                LOGI(TAG, "Connection state: INSTALLING");
                currentConnectionState = ConnectionState.INSTALLING;
                break;

            case UNKNOWN:
                LOGI(TAG, "Connection state: RECORD_TYPE_UNKNOWN");
                currentConnectionState = ConnectionState.UNKNOWN;
                break;
        }
        if (changed && boardListener != null) {
            boardListener.onBLEConnectionStateChange(currentConnectionState);
        }
    }

    public ConnectionState getCurrentConnectionState() {
        return currentConnectionState;
    }

    /**
     * Write the main message to currents set GiBike.
     *
     * @param mainMessage message to write
     */
    public void writeMainMessage(MainMessage mainMessage) {
        LOGI(TAG, "writeMainMessage()");
        // Writes are dropped until onGiBikeConnectionSuccessful creates the state controller on
        // its non-update path; reset clears it again.
        if (stateController == null) {
            LOGI(TAG, "stateController cannot be null");
            return;
        }
        stateController.writeMainMessage(mainMessage);
    }

    public void setBoardListener(BoardListener boardListener) {
        this.boardListener = boardListener;
    }

    /**
     * Connect to the GiBike device at passed position.
     *
     * @param position of the device to connect to.
     */
    public final void connectToDevice(int position) {
        LOGI(TAG, "connectToDevice()");
        // The listener sees CONNECTING before the list check, so with no list it gets CONNECTING,
        // then an error, and the exception reaches the caller.
        updateConnectionState(ConnectionState.CONNECTING);

        if (devicesListed == null) {
            if (boardListener != null) {
                boardListener.onError(context.getString(R.string.there_are_no_devices));
            }
            throw new NullPointerException("devicesListed is null");
        }

        currentDevice.close();
        // The position indexes the name list sent in onGiBikeScanFinished; an index out of range
        // throws from ArrayList.get.
        currentDevice.setDevice(devicesListed.get(position));
        currentDevice.setDeviceConnectionSettings(giBikeConnectionSettings);
        // Closing first drops any earlier link on the reused device object; the outcome arrives in
        // onFinishGiBikeAnalysis or onGiBikeDeviceError.
        currentDevice.startBLEConnectionProcess(this);
        if (boardListener != null) {
            if (!giBikeConnectionSettings.isNeedToInstallFirmware()
                    && !giBikeConnectionSettings.isNeedToUpdateFirmware()) {
                boardListener.onUpdateMessageProgress(context.getString(R.string.gibike_connecting));
            } else {
                boardListener.onUpdateMessageProgress(context.getString(R.string.firmware_progress_starting));
            }
        }
    }

    public boolean isBluetoothServiceOn() {
        // Bluetooth counts as off when the system service or its adapter is missing, not just when
        // the adapter is disabled.
        BluetoothManager bluetooth = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetooth != null) {
            BluetoothAdapter mAdapter = bluetooth.getAdapter();
            if (mAdapter != null && mAdapter.isEnabled()) {
                LOGI(TAG, "Bluetooth is on");
                return true;
            }
            LOGI(TAG, "Bluetooth is off");
        }
        return false;
    }

    /**
     * Returns true when the adapter is already in the requested state; enable and disable only
     * start the change, which completes later as an ACTION_STATE_CHANGED broadcast.
     */
    private boolean changeBluetoothServiceStatus(boolean status) {
        final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean enabledNow = mAdapter.isEnabled();
        boolean wasOperationPerformed = true;
        if (status && !enabledNow) {
            wasOperationPerformed = mAdapter.enable();
        } else if (!status && enabledNow) {
            wasOperationPerformed = mAdapter.disable();
        }
        return wasOperationPerformed;
    }

    /**
     * Request reading the main and battery characteristics of the connected GiBike.
     */
    public void readBoardState() {
        // Both reads are requested only while CONNECTED; their values are not returned here but
        // come back through the device's read results.
        if (currentConnectionState == ConnectionState.CONNECTED) {
            if (currentDevice != null){
                currentDevice.readCharacteristic(currentDevice.getMainCharacteristic());
                currentDevice.readCharacteristic(currentDevice.getBatteryCharacteristic());
            }
        }
    }

    //SCANNER CALLBACKS
    @Override
    public void onGiBikesFound(ArrayList<BluetoothDevice> devices) {
        LOGI(TAG, "onGiBikesFound()");
        if (devices == null) {
            LOGI(TAG, "devices is null");
            return;
        }
        // With exactly one bike the app connects without asking; this repeats the steps of
        // connectToDevice.
        if (devices.size() == 1) {
            currentDevice.close();
            currentDevice.setDevice(devices.get(0));
            currentDevice.setDeviceConnectionSettings(giBikeConnectionSettings);
            updateConnectionState(ConnectionState.CONNECTING);
            currentDevice.startBLEConnectionProcess(this);
            if (boardListener != null) {
                if (!giBikeConnectionSettings.isNeedToInstallFirmware()
                        && !giBikeConnectionSettings.isNeedToUpdateFirmware()) {
                    boardListener.onUpdateMessageProgress(context.getString(R.string.gibike_connecting));
                } else {
                    boardListener.onUpdateMessageProgress(context.getString(R.string.firmware_progress_starting));
                }
            }
        } else {
            devicesListed = devices;
            ArrayList<String> deviceNames = Lists.newArrayList();
            for (BluetoothDevice device : devices) {
                String deviceName = device.getName();
                // Unnamed devices show their address; a six-character name starting with BL or FU
                // gets a prefix, e.g. "BL1234" becomes "Gi Fly BL1234" while "BL12345" is kept as
                // is.
                if (deviceName == null || deviceName.isEmpty()) {
                    deviceName = "Unknown (" + device.getAddress() + ")";
                } else if (deviceName.length() == 6
                        && (deviceName.startsWith("BL") || deviceName.startsWith("FU"))) {
                    deviceName = deviceName.substring(0, 6);
                    deviceName = "Gi Fly " + deviceName;
                }
                // Names are added in device order, so the index the user picks matches
                // devicesListed.
                deviceNames.add(deviceName);
            }
            if (boardListener != null) {
                boardListener.onGiBikeScanFinished(deviceNames);
            }
        }
    }

    @Override
    public void onNoGibikesFound() {
        LOGI(TAG, "onNoGiBikesFound()");
        // A null name list tells the listener that nothing was found, as opposed to a list to
        // choose from.
        updateConnectionState(ConnectionState.DISCONNECTED);
        if (boardListener != null) {
            boardListener.onGiBikeScanFinished(null);
        }
    }

    //DEVICE CALLBACKS
    @Override
    public void onGiBikeDeviceError() {
        // Only the error is reported; the connection state is left unchanged here.
        LOGI(TAG, "onGiBikeDeviceError()");
        if (boardListener != null) {
            boardListener.onError(context.getString(R.string.error_connection_gibike_message));
        }
    }

    @Override
    public void onFinishGiBikeAnalysis() {
        LOGI(TAG, "onFinishGiBikeAnalysis()");
        if (currentDevice == null) {
            throw new NullPointerException("onFinishGiBikeAnalysis() - device is null");
        }
        // Routing by mode and flags: user mode with install gives an error, user mode otherwise
        // connects, bootloader mode with install or update installs, bootloader mode with neither
        // gives an error.
        if (currentDevice.getMode() == MODE_USER) {
            // A GiBike in user mode is already activated, so a first install cannot proceed.
            if (currentDevice.getDeviceConnectionSettings().isNeedToInstallFirmware()) {
                if (boardListener != null) {
                    boardListener.onError(context.getString(R.string.ble_this_gibike_is_already_activated));
                }
                updateConnectionState(ConnectionState.DISCONNECTED);
            } else {
                onUpdateProgress(context.getString(R.string.gibike_connecting));
                connectController = new GiBikeConnectController(context, currentDevice,
                        giBikeApiService, sharedPreferences, userSerialRepository);
                connectController.startGiBikeConnectionProcess(this);
            }
        } else if (currentDevice.getMode() == MODE_BOOTLOADER) {
            // Reapplies the active settings, so the flags checked next are the interactor's
            // current ones, including changes made after the connection began.
            currentDevice.setDeviceConnectionSettings(giBikeConnectionSettings);
            if (currentDevice.getDeviceConnectionSettings().isNeedToInstallFirmware() ||
                    currentDevice.getDeviceConnectionSettings().isNeedToUpdateFirmware()) {
                // INSTALLING is set before the controller starts, so the listener knows about the
                // install before any progress arrives.
                updateConnectionState(ConnectionState.INSTALLING);
                installFirmwareController = new GiBikeInstallFirmwareController(context,
                        currentDevice, sharedPreferences, giBikeApiService, userSerialRepository);
                installFirmwareController.startInstallationProcess(this);
            } else {
                if (boardListener != null) {
                    boardListener.onError(context
                            .getString(R.string.ble_this_gibike_has_not_been_activated_yet));
                    updateConnectionState(ConnectionState.DISCONNECTED);
                }
            }
        }
    }

    //GiBikeConnectController CALLBACK
    @Override
    public void onGiBikeConnectionError() {
        LOGI(TAG, "onGiBikeConnectionError()");
        // close also tears down controllers and cancels pending handler steps.
        close();
        updateConnectionState(ConnectionState.DISCONNECTED);
    }

    @Override
    public void onGiBikeConnectionSuccessful() {
        LOGI(TAG, "onGiBikeConnectionSuccessful()");
        // During an update the state stays CONNECTING, since the link is about to be dropped for
        // bootloader mode.
        if(!giBikeConnectionSettings.isNeedToUpdateFirmware()) {
            updateConnectionState(ConnectionState.CONNECTED);
        }
        if(currentDevice.getDeviceConnectionSettings().isNeedToUpdateFirmware()){
            // The bootloader switch runs after a fixed delay on the main handler, and close can
            // cancel it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchGiBikeToBootloaderMode();
                }
            }, BLEDelayTimesConstants.START_SWITCH_TO_BOOTLOADER_MODE_PROCESS_DELAY);
        } else {
            // Normal path: state monitoring starts, then a latest-firmware check runs with the
            // stored token, which defaults to empty.
            stateController = new GiBikeStateController(context, currentDevice);
            stateController.connectToActivatedGiBike(this);
            String token = sharedPreferences.getString("com.santext.gibike.LATEST_TOKEN", "");
            getLatestFirmwareForCurrentGiBike(token,giBikeConnectionSettings.getCurrentUserId());
        }
    }

    public void clearLastKnownMainMessage() {
        LOGI(TAG, "clearing last main message known");
        lastMainMessageKnown = null;
        // Removes the same four keys that onSaveLatestBikeState writes.
        PreferenceUtil.getSharedPreferences(context)
                .edit()
                .remove("KEY_LAST_BIKE_STATE_AUTOLOCK")
                .remove("KEY_LAST_BIKE_STATE_LOCK")
                .remove("KEY_LAST_BIKE_STATE_LIGHTS")
                .remove("KEY_LAST_BIKE_STATE_ASSISTANCE_LEVEL")
                .apply();
    }

    //SWITCH TO BOOTLOADER MODE CALLBACK
    @Override
    public void onSwitchToBootloaderModeError(String errorMessage) {
        LOGI(TAG, "onSwitchToBootloaderModeError()");
        if (boardListener != null) {
            boardListener.onError(errorMessage);
        }
        // close runs after the error is shown, so the listener sees the message before any state
        // change.
        close();
    }

    @Override
    public void onSwitchToBootloaderModeSuccess() {
        LOGI(TAG, "onSwitchToBootloaderModeSuccess()");
        // The device drops its controller and link before the bike reboots into bootloader mode.
        currentDevice.setControllerSubscribed(null);
        currentDevice.close();
        // The state change and delay give the bike time to come back in bootloader mode; with
        // update settings the rescan then uses scan mode ANY.
        updateConnectionState(ConnectionState.WAITING_BOARD_SETUP);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetAndInstallFirmwareToDevice();
            }
        }, BLEDelayTimesConstants.DELAY_AFTER_SWITCH_TO_BOOTLOADER_MODE);

    }

    private void resetAndInstallFirmwareToDevice() {
        LOGI(TAG, "resetToInstallFirmware()");
        // Sequence: close device, queue this runnable, set reset flag, disable adapter; the
        // receiver turns it on at STATE_OFF and posts this runnable 200 ms after STATE_ON, which
        // rescans and clears itself.
        restartBluetoothServiceWithPostAction(new Runnable() {
            @Override
            public void run() {
                startScannerWithCurrentSettings();
                // Clearing stops later STATE_ON broadcasts from starting the same scan again.
                pendingActionAfterBluetoothOn = null;
            }
        });

    }


    //DISCONNECTING CALLBACK
    @Override
    public void onDisconnectEvent() {
        LOGI(TAG, "onDisconnectEvent()");
        updateConnectionState(ConnectionState.DISCONNECTED);
    }

    @Override
    public void onInstallationFirmwareError(String errorMsg) {
        // Only forwarded; the state stays INSTALLING and nothing is closed here.
        LOGI(TAG, "onInstallationFirmwareError()");
        if (boardListener != null) {
            boardListener.onError(errorMsg);
        }
    }

    @Override
    public void onFirmwareInstallationFinish() {
        LOGI(TAG, "onFirmwareInstallationFinish()");
        if (boardListener != null) {
            boardListener.onFirmwareInstallFinish();
        }
        // Each finished install clears both the in-memory and the persisted last bike state.
        clearLastKnownMainMessage();
    }

    @Override
    public void onUpdateProgress(String message) {
        LOGI(TAG, "onUpdateProgress()");
        // Stored even with no listener, so getLatestMessageUpdate can return it later.
        latestMessageUpdate = message;
        if (boardListener != null) {
            boardListener.onUpdateMessageProgress(message);
        }
    }

    @Override
    public void onBatteryMessageChange(BatteryMessage batteryMessage) {
        LOGI(TAG, "onBatteryMessageChange()");
        if (boardListener != null) {
            boardListener.onBatteryMessageChange(batteryMessage);
        }
    }

    @Override
    public void onMainMessageChange(MainMessage mainMessage) {
        LOGI(TAG, "onMainMessageChange()");
        // A null message is still forwarded but never replaces the last known one.
        if (mainMessage != null) {
            lastMainMessageKnown = mainMessage;
        }
        if (boardListener != null) {
            boardListener.onMainMessageChange(mainMessage);
        }
    }

    @Override
    public void onSaveLatestBikeState() {
        // Nothing is written until one non-null main message has arrived; assistance is stored by
        // its int value.
        if (lastMainMessageKnown != null) {
            SharedPreferences sharedPrefs = PreferenceUtil.getSharedPreferences(context);
            sharedPrefs.edit()
                    .putBoolean("KEY_LAST_BIKE_STATE_LOCK", lastMainMessageKnown.isLock())
                    .putBoolean("KEY_LAST_BIKE_STATE_AUTOLOCK", lastMainMessageKnown.isAutoLock())
                    .putBoolean("KEY_LAST_BIKE_STATE_LIGHTS", lastMainMessageKnown.isLights())
                    .putInt("KEY_LAST_BIKE_STATE_ASSISTANCE_LEVEL", lastMainMessageKnown.getAssistance().getValue())
                    .apply();
        }
    }


    /**
     * Values of currentConnectionState, reported to the listener on every change.
     */
    public enum ConnectionState {
        SCANNING,
        CONNECTING,
        CONNECTED,
        WAITING_BOARD_SETUP,
        DISCONNECTING,
        DISCONNECTED,
        INSTALLING,
        UNKNOWN
    }

    /**
     * At most one listener is held and it may be null; every call in the interactor checks for
     * null first.
     */
    public interface BoardListener {

        void onBLEConnectionStateChange(ConnectionState newState);

        void onGiBikeScanFinished(List<String> deviceNames);

        void onError(String errorCode);

        void onMainMessageChange(MainMessage mainMessage);

        void onBatteryMessageChange(BatteryMessage batteryMessage);

        void onUpdateMessageProgress(String message);

        void onFirmwareInstallFinish();

        void onUpdateCheck(boolean info);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Other actions are ignored; a missing state extra defaults to ERROR, which matches
            // neither case.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // Turning the adapter back on only after a requested restart keeps an off
                        // switch made by the user from being undone.
                        if (needsBluetoothServiceReset) {
                            changeBluetoothServiceStatus(true);
                            needsBluetoothServiceReset = false;
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (pendingActionAfterBluetoothOn != null) {
                            // The runnable itself is posted and stays set until it clears itself
                            // or is replaced, so each STATE_ON before then posts it again.
                            mHandler.postDelayed(pendingActionAfterBluetoothOn, 200L);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Bound to the main looper, so every delayed step runs on the main thread whichever thread
     * posts it; it handles no messages of its own.
     */
    public final class BluetoothInteractorHandler extends Handler {

        private final WeakReference<BluetoothInteractor> reference;

        private BluetoothInteractorHandler(BluetoothInteractor bluetoothInteractor) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(bluetoothInteractor);
        }
    }

}
