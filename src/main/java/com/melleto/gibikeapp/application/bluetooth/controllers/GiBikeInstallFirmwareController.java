/*
 * Runs a firmware install on a bike device over BLE as a fixed chain of steps: write the activated
 * serial, erase memory, write the firmware data, validate it, then write a UUID. After that it
 * reports the result to the backend and records it in the local serial table. Each step is a
 * FirmwareProcessHandler that builds commands. A single GiBikeBootloaderModeCommandsController
 * sends them and calls back here. This controller forwards responses to the current step handler,
 * and the handler's success callback builds and starts the next step.
 * startInstallationProcess(listener) must run first, because every progress, error and finish
 * report goes through that listener.
 */
package com.melleto.gibikeapp.application.bluetooth.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.bluetooth.controllers.firmwareHandlers.FirmwareEraseMemoryProcessHandler;
import com.melleto.gibikeapp.application.bluetooth.controllers.firmwareHandlers.FirmwareValidateInstallationProcessHandler;
import com.melleto.gibikeapp.application.bluetooth.controllers.firmwareHandlers.FirmwareWriteDataProcessHandler;
import com.melleto.gibikeapp.application.bluetooth.controllers.firmwareHandlers.FirmwareWriteSerialProcessHandler;
import com.melleto.gibikeapp.application.bluetooth.controllers.firmwareHandlers.FirmwareWriteUUIDProcessHandler;
import com.melleto.gibikeapp.application.bluetooth.firmware.WriteMemoryCommandsBuilder;
import com.melleto.gibikeapp.application.bluetooth.interfaces.FirmwareProcessHandler;
import com.melleto.gibikeapp.application.bluetooth.utils.BLEDelayTimesConstants;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeConnectionSettings;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeDevice;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;
import com.melleto.gibikeapp.model.entities.transactionEntities.RegisterSerialResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.ActivateSerialRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static com.melleto.gibikeapp.application.util.Logger.LOGE;
import static com.melleto.gibikeapp.application.util.Logger.LOGI;
import static com.melleto.gibikeapp.application.util.Logger.makeLogTag;

/**
 * Acts as the listener for every step handler and for the bootloader command controller, so all
 * BLE results for the whole install arrive here and are routed by which handler is current.
 */
public class GiBikeInstallFirmwareController extends GiBikeBaseBLEController
        implements
        FirmwareWriteSerialProcessHandler.FirmwareWriteSerialHandlerListener,
        FirmwareEraseMemoryProcessHandler.FirmwareEraseMemoryHandlerListener,
        FirmwareWriteDataProcessHandler.FirmwareWriteDataHandlerListener,
        FirmwareValidateInstallationProcessHandler.FirmwareValidateInstallationControllerListener,
        FirmwareWriteUUIDProcessHandler.FirmwareWriteUUIDControllerListener ,
        GiBikeBootloaderModeCommandsController.BootloaderCommandsControllerListener {


    private String TAG = makeLogTag(GiBikeInstallFirmwareController.class);
    /**
     * Assigned only by startInstallationProcess(listener); every failure, progress and finish
     * callback below reports through it.
     */
    private GiBikeInstallFirmwareControllerListener listener;
    private SharedPreferences sharedPreferences;
    private GiBikeApiService giBikeApiService;
    private UserSerialRepository userSerialRepository;
    /**
     * Bound to the main looper, so the delayed start and the delayed finish notifications run on
     * the main thread whatever thread the BLE or network callback came from.
     */
    private Handler mHandler = new InstallFirmwareControllerHandler(this);

    private GiBikeBootloaderModeCommandsController giBikeBootloaderModeCommandsController;
    /**
     * Replaced at the start of each step; onResponse and onNeedToSendMoreCommands delegate to
     * whichever handler is current at that moment.
     */
    private FirmwareProcessHandler currentFirmwareStepHandler;
    /**
     * Read only by onDisconnectEvent, to tell an expected disconnect after the install from one
     * that interrupts it.
     */
    public INSTALLATION_STEP currentInstallationStep;

    /**
     * Declared in the order the steps run; each success callback moves to the next value.
     */
    enum INSTALLATION_STEP{
        NOT_STARTED,
        WRITING_SERIAL,
        ERASING_MEMORY,
        WRITING_DATA,
        VALIDATING_INSTALLATION,
        WRITING_UUID,
        FINISHED,
    }

    public GiBikeInstallFirmwareController(Context context,
                                          GiBikeDevice device,
                                          SharedPreferences sharedPreferences,
                                          GiBikeApiService giBikeApiService,
                                          UserSerialRepository userSerialRepository){
        super(device,context,false);
        this.sharedPreferences = sharedPreferences;
        this.giBikeApiService = giBikeApiService;
        this.userSerialRepository = userSerialRepository;
        prepareData();
    }

    /**
     * All five step failures map to the same user-facing activation error message; the step that
     * failed appears only in the log tag.
     */
    @Override
    public void onWriteSerialFail() {
        LOGI(TAG,"onWriteSerialFail()");
        listener.onInstallationFirmwareError(context.getString(R.string.error_activating_gibike_message));
    }

    @Override
    public void onMemoryErasedFail() {
        LOGI(TAG,"onMemoryErasedFail()");
        listener.onInstallationFirmwareError(context.getString(R.string.error_activating_gibike_message));
    }

    @Override
    public void onDataWriteFail() {
        LOGI(TAG,"onDataWriteFail()");
        listener.onInstallationFirmwareError(context.getString(R.string.error_activating_gibike_message));
    }

    @Override
    public void onValidateInstallationFail() {
        LOGI(TAG,"onValidateInstallationFail()");
        listener.onInstallationFirmwareError(context.getString(R.string.error_activating_gibike_message));
    }

    @Override
    public void onWriteUUIDFail() {
        LOGI(TAG, "onWriteUUIDError()");
        listener.onInstallationFirmwareError(context.getString(R.string.error_activating_gibike_message));
    }

    /**
     * onWriteUUIDSuccess sets FINISHED and then closes the device itself, so the disconnect that
     * follows is expected and is not forwarded as an interruption.
     */
    @Override
    public void onDisconnectEvent() {
        LOGI(TAG,"onDisconnectEvent()");
        if (currentInstallationStep != INSTALLATION_STEP.FINISHED)
            listener.onDisconnectEvent();
    }

    /**
     * Progress text produced by a step handler is passed straight to the UI listener.
     */
    @Override
    public void onUpdateProgress(String message) {
        listener.onUpdateProgress(message);
    }


    /**
     * Callbacks to the UI. Exactly one of onFirmwareInstallationFinish or
     * onInstallationFirmwareError ends a run that reaches the backend call.
     */
    public interface GiBikeInstallFirmwareControllerListener {
        void onUpdateProgress(String progressMessage);
        void onInstallationFirmwareError(String errorMessage);
        void onFirmwareInstallationFinish();
        void onDisconnectEvent();
    }

    /**
     * Used here only for postDelayed on the main looper; the controller is held through a
     * WeakReference rather than a strong one.
     */
    public final class InstallFirmwareControllerHandler extends  Handler {
        private final WeakReference<GiBikeInstallFirmwareController> reference;

        private InstallFirmwareControllerHandler(GiBikeInstallFirmwareController instance) {
            super(Looper.getMainLooper());
            // using a WeakReference to avoid memory leak
            reference = new WeakReference<>(instance);
        }

    }

    /**
     * Shows the "keep your phone near" message at once, then waits DELAY_BEFORE_INSTALLATION
     * before sending the first command through the private overload.
     */
    public void startInstallationProcess(GiBikeInstallFirmwareControllerListener listener){
        this.listener = listener;
        listener.onUpdateProgress(context.getString(R.string.keep_your_phone_near));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startInstallationProcess();
            }
        },BLEDelayTimesConstants.DELAY_BEFORE_INSTALLATION);
    }

    /**
     * Starts the chain with the serial-write step. The bootloader command controller is created
     * only here and is reused by every later step, so the later steps must not run before this
     * method.
     */
    private void startInstallationProcess(){

        currentInstallationStep = INSTALLATION_STEP.WRITING_SERIAL;
        // The serial written is the one held in the device's connection settings as the activated
        // serial.
        currentFirmwareStepHandler = new FirmwareWriteSerialProcessHandler(this,device.getDeviceConnectionSettings().getActivatedSerial());
        giBikeBootloaderModeCommandsController = new GiBikeBootloaderModeCommandsController(device,context);
        // Arguments are the step's command, this controller as callback, the step's own delay, and
        // a fourth value. That fourth value is 0 for every step except erase, which passes
        // RESEND_LAST_COMMAND_DELAY_ERASE_MEMORY.
        giBikeBootloaderModeCommandsController.sendCommand(currentFirmwareStepHandler.provideCommand(),this,currentFirmwareStepHandler.getDelayTime(),0);
    }

    /**
     * Called from the constructor. With a device present it clears any per-run state; without one
     * it reports the activation error.
     */
    private void prepareData(){
        LOGI(TAG, "prepareData()");
        if (device == null) {
            LOGI(TAG, "device cannot be null");
            listener.onInstallationFirmwareError(context.getString(R.string.error_activating_gibike_message));
        } else {
            reset();
        }
    }

    /**
     * Nulls the step handler and command controller so the next run builds fresh ones in
     * startInstallationProcess.
     */
    private void reset() {
        currentFirmwareStepHandler = null;
        giBikeBootloaderModeCommandsController = null;
    }

    private void stopFirmwareProcess(){

    }

    // BLE callback response
    @Override
    public void onResponse(byte[] response) {
        // The UUID step is not fed responses; it completes in onCommandWritten as soon as its
        // command has been written.
        if (!(currentFirmwareStepHandler instanceof FirmwareWriteUUIDProcessHandler))
            currentFirmwareStepHandler.handleResponse(response);
    }

    @Override
    public void onCommandWritten(byte[] command) {
        LOGI(TAG, "onCommandWritten() command: " + Utils.bytesToHex(command));
        // For the UUID step, a successful write counts as success. The UUID string is copied into
        // the connection settings, where the backend request and the local database update read it
        // later.
        if (currentFirmwareStepHandler instanceof FirmwareWriteUUIDProcessHandler) {
            device.getDeviceConnectionSettings().setUUID(((FirmwareWriteUUIDProcessHandler) currentFirmwareStepHandler).getUuidString());
            // Clears the command controller's pending handler callbacks so nothing queued for the
            // UUID command runs after the install is declared finished.
            giBikeBootloaderModeCommandsController.removeHandlerCallbacks();
            onWriteUUIDSuccess(device);
        }
    }

    /**
     * Errors raised by the command controller already carry display text and reach the UI
     * unchanged.
     */
    @Override
    public void onError(String displayError) {
        listener.onInstallationFirmwareError(displayError);
    }

    // Write serial

    @Override
    public void onWriteSerialSuccess() {
        // next step is erase memory
        LOGI(TAG, "onWriteSerialSuccess()");
        // Erase is the only step sent with a non-zero fourth sendCommand argument.
        currentInstallationStep = INSTALLATION_STEP.ERASING_MEMORY;
        currentFirmwareStepHandler = new FirmwareEraseMemoryProcessHandler(this);
        giBikeBootloaderModeCommandsController.sendCommand(currentFirmwareStepHandler.provideCommand(),this,currentFirmwareStepHandler.getDelayTime(),BLEDelayTimesConstants.RESEND_LAST_COMMAND_DELAY_ERASE_MEMORY);
    }

    @Override
    public void onMemoryErasedSuccess() {
        LOGI(TAG,"onMemoryErasedSuccess()");
        currentInstallationStep = INSTALLATION_STEP.WRITING_DATA;
        // The data-write handler gets the connection settings and context, from which it produces
        // the command blocks it writes.
        currentFirmwareStepHandler = new FirmwareWriteDataProcessHandler(this,device.getDeviceConnectionSettings(),context);
        giBikeBootloaderModeCommandsController.sendCommand(currentFirmwareStepHandler.provideCommand(),this,currentFirmwareStepHandler.getDelayTime(),0);
    }

    @Override
    public void onDataWriteComplete(ArrayList<WriteMemoryCommandsBuilder.CommandBlocksOfData> commandsData) {
        LOGI(TAG,"onDataWriteComplete()");
        currentInstallationStep = INSTALLATION_STEP.VALIDATING_INSTALLATION;
        // The validation step receives the exact blocks that were written, so it checks the same
        // data it sent.
        currentFirmwareStepHandler = new FirmwareValidateInstallationProcessHandler(this,commandsData);
        giBikeBootloaderModeCommandsController.sendCommand(currentFirmwareStepHandler.provideCommand(),this,currentFirmwareStepHandler.getDelayTime(),0);
        // The "validating" progress message is shown after the first validation command has been
        // queued.
        listener.onUpdateProgress(context.getString(R.string.firmware_progress_validating));
    }

    @Override
    public void onNeedToSendMoreCommands() {
        giBikeBootloaderModeCommandsController.sendCommand(currentFirmwareStepHandler.provideCommand(),this,currentFirmwareStepHandler.getDelayTime(),0);
    }


    @Override
    public void onValidateInstallationSuccess() {
        LOGI(TAG,"onValidateInstallationSuccess()");
        currentInstallationStep = INSTALLATION_STEP.WRITING_UUID;
        // The UUID handler receives the device, and its generated UUID string is read back in
        // onCommandWritten.
        currentFirmwareStepHandler = new FirmwareWriteUUIDProcessHandler(device,this);
        giBikeBootloaderModeCommandsController.sendCommand(currentFirmwareStepHandler.provideCommand(),this,currentFirmwareStepHandler.getDelayTime(),0);
    }

    @Override
    public void onWriteUUIDSuccess(GiBikeDevice device) {
        LOGI(TAG,"onWriteUUIDSuccess()");
        currentInstallationStep = INSTALLATION_STEP.FINISHED;
        // The settings are read before the device is closed, because both trigger methods use them
        // after the connection is gone.
        GiBikeConnectionSettings giBikeConnectionSettings =  device.getDeviceConnectionSettings();
        if (device != null)
            device.close();
        // If both flags are set, the install path wins and the update path is skipped.
        if (giBikeConnectionSettings.isNeedToInstallFirmware())
           postFirmwareInstallationTriggers(giBikeConnectionSettings);
        else if (giBikeConnectionSettings.isNeedToUpdateFirmware())
           postFirmwareUpdateTriggers(giBikeConnectionSettings);
    }



    /**
     * Activates the serial on the backend with the new UUID, the first device address and the
     * firmware id. On success it writes the local row as synced and posts the finish after
     * DELAY_POST_INSTALLATION. On a network failure it writes the row as unsynced and still
     * finishes.
     */
    private void postFirmwareInstallationTriggers(final GiBikeConnectionSettings giBikeConnectionSettings){
        LOGI(TAG,"postFirmwareInstallationTriggers()");
        // backend trigger
        String device [] = giBikeConnectionSettings.getDeviceAddressList();
        // Only the first address is sent; an empty address array throws
        // ArrayIndexOutOfBoundsException here.
        String deviceAddress = device[0];
        final ActivateSerialRequest activateSerialRequest = new ActivateSerialRequest(giBikeConnectionSettings.getUUID(),deviceAddress,giBikeConnectionSettings.getFirmwareId());
        // A missing token gives an empty string, and the request is still sent with it.
        final String token = sharedPreferences.getString("com.santext.gibike.LATEST_TOKEN","");
        giBikeApiService.activateSerial(token, giBikeConnectionSettings.getActivatedSerial(), activateSerialRequest, new Callback<RegisterSerialResponse>() {
            @Override
            public void success(RegisterSerialResponse registerSerialResponse, Response response) {
                LOGI(TAG, "GiBike Activated");
                // update local db
                listener.onUpdateProgress(context.getString(R.string.firmware_progress_finishing));
                updateLocalSerialAfterInstall(giBikeConnectionSettings,true);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFirmwareInstallationFinish();
                    }
                },BLEDelayTimesConstants.DELAY_POST_INSTALLATION);

            }

            @Override
            public void failure(RetrofitError error) {
                // The logs record the error and the request fields so a failed activation can be
                // matched to the device.
                LOGE(TAG, "Error activating serial", error);
                LOGI(TAG,"Message: " + error.getMessage());
                if (error.getResponse() != null)
                    LOGI(TAG,"Status: " + error.getResponse().getStatus());
                LOGI(TAG,"Kind: " + error.getKind());
                LOGI(TAG,"For request:");
                LOGI(TAG,"uuid: " + activateSerialRequest.getUuid());
                LOGI(TAG,"firmware id: " + activateSerialRequest.getFirmwareId() );
                LOGI(TAG,"device address: " +  activateSerialRequest.getDeviceAddress());
                // A NETWORK kind means the request never reached the server. The install is then
                // treated as done offline, and the unsynced local row defers activation to a later
                // sync.
                if (error.getKind() == RetrofitError.Kind.NETWORK){
                    // update local sqlite but mark the serial as not synced so it is activated on the next sync
                    updateLocalSerialAfterInstall(giBikeConnectionSettings,false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFirmwareInstallationFinish();
                        }
                    },BLEDelayTimesConstants.DELAY_POST_INSTALLATION);

                }else{
                    listener.onInstallationFirmwareError(context.getString(R.string.error_activating_gibike_message));
                }

            }
        });

    }



    //install firmware
    private void updateLocalSerialAfterInstall(GiBikeConnectionSettings settings,boolean synced){
        LOGI(TAG,"updateLocalSerial()");
        LOGI(TAG,"newUuid: " + settings.getUUID());
        Uri userSerialLocal = UserSerialEntry.buildUriWithUserIdAndSerialId(settings.getCurrentUserId(),settings.getActivatedSerial());
        Cursor userSerialCursor = context.getContentResolver().query(userSerialLocal,null,null,null,null);
        if (userSerialCursor != null){
            if (userSerialCursor.getCount() != 0){
                // Only the first matching row is read and updated.
                userSerialCursor.moveToFirst();
                String userSerialId = userSerialCursor.getString(userSerialCursor.getColumnIndex(UserSerialEntry.COLUMN_USER_SERIAL_ID));
                long currentActivation = userSerialCursor.getLong(userSerialCursor.getColumnIndex(UserSerialEntry.COLUMN_ACTIVATION));
                String serialUUID = userSerialCursor.getString(userSerialCursor.getColumnIndex(UserSerialEntry.COLUMN_GIBIKE_ID));

                // Writes only when the row has no activation time (0) or no stored UUID, so a row
                // that already has both is left unchanged. For example, activation 0 with UUID
                // "abc" still triggers the write.
                if (currentActivation == 0 || TextUtils.isEmpty(serialUUID)){
                    // serial is not set we have to store it
                    ContentValues updatableColumns = new ContentValues();
                    updatableColumns.put(UserSerialEntry.COLUMN_GIBIKE_ID,settings.getUUID());
                    updatableColumns.put(UserSerialEntry.COLUMN_ACTIVATION, System.currentTimeMillis());
                    // Uses the same first address that the backend request used, so the local row
                    // and the server agree.
                    updatableColumns.put(UserSerialEntry.COLUMN_DEVICE_ADDRESS,settings.getDeviceAddressList()[0]);
                    updatableColumns.put(UserSerialEntry.COLUMN_FIRMWARE_ID,settings.getFirmwareId());
                    // With synced false this stores 0 and adds the "install" operation marker,
                    // which tells a later sync what still needs to be sent; with synced true the
                    // marker column is not touched.
                    updatableColumns.put(UserSerialEntry.COLUMN_SYNCED,synced ? 1 : 0);
                    if (!synced)
                        updatableColumns.put(UserSerialEntry.COLUMN_LAST_FIRMWARE_OPERATION,"install");
                    userSerialRepository.update(userSerialId,
                            updatableColumns,
                            new BaseDataSource.UpdateDataCallback<UserSerial>() {
                                @Override
                                public void onDataUpdated(UserSerial userSerial) {
                                }

                                @Override
                                public void onDataNotAvailable() {

                                }
                            });
                }
            }
        }
    }

    /**
     * Reports a firmware update rather than an activation, so the request carries only the
     * firmware id, with null UUID and address. Unlike the install path, the finish is posted by
     * updateLocalSerialAfterUpdate, not by the callbacks here.
     */
    private void postFirmwareUpdateTriggers(final GiBikeConnectionSettings giBikeConnectionSettings){
        LOGI(TAG,"postFirmwareUpdateTriggers()");
        final ActivateSerialRequest activateSerialRequest = new ActivateSerialRequest(null,null,giBikeConnectionSettings.getFirmwareId());
        final String token = sharedPreferences.getString("com.santext.gibike.LATEST_TOKEN","");
        giBikeApiService.updateGiBikeFirmware(token,giBikeConnectionSettings.getActivatedSerial(), activateSerialRequest, new Callback<RegisterSerialResponse>() {
            @Override
            public void success(RegisterSerialResponse registerSerialResponse, Response response) {
                LOGI(TAG,"GiBike Activated");
                // update local db
                listener.onUpdateProgress(context.getString(R.string.firmware_progress_finishing));
                // updateLocalSerialAfterUpdate posts the finish itself.
                updateLocalSerialAfterUpdate(giBikeConnectionSettings, true);
            }

            @Override
            public void failure(RetrofitError error) {
                LOGE(TAG, "Error activating serial", error);
                // As in the install path, only a NETWORK failure is treated as an offline success;
                // the local row is then marked unsynced for a later sync.
                if (error.getKind() == RetrofitError.Kind.NETWORK){
                    updateLocalSerialAfterUpdate(giBikeConnectionSettings,false);
                }else{
                    listener.onInstallationFirmwareError(context.getString(R.string.error_activating_gibike_message));
                }
            }

        });
    }

    /**
     * Updates the row for the current user and serial and then posts the finish. If no row is
     * found, neither the finish nor the extra progress message is sent.
     */
    private void updateLocalSerialAfterUpdate(GiBikeConnectionSettings settings,boolean synced){
        LOGI(TAG,"updateLocalSerial()");
        Uri userSerialLocal = UserSerialEntry.buildUriWithUserIdAndSerialId(settings.getCurrentUserId(),settings.getActivatedSerial());
        Cursor userSerialCursor = context.getContentResolver().query(userSerialLocal,null,null,null,null);
        if (userSerialCursor != null){
            if (userSerialCursor.getCount() != 0){
                userSerialCursor.moveToFirst();
                String userSerialId = userSerialCursor.getString(userSerialCursor.getColumnIndex(UserSerialEntry.COLUMN_USER_SERIAL_ID));
                ContentValues updatableColumns = new ContentValues();
                // The activation time and the synced flag are always written. The operation
                // marker, firmware id and needs-update reset are written only when the backend was
                // unreachable.
                updatableColumns.put(UserSerialEntry.COLUMN_ACTIVATION,System.currentTimeMillis());
                updatableColumns.put(UserSerialEntry.COLUMN_SYNCED,synced ? 1 : 0);
                if (!synced){
                    updatableColumns.put(UserSerialEntry.COLUMN_LAST_FIRMWARE_OPERATION, "update");
                    updatableColumns.put(UserSerialEntry.COLUMN_FIRMWARE_ID, settings.getFirmwareId());
                    // Clearing the needs-update flag locally keeps the app from asking for the
                    // same update again before the sync sends it.
                    updatableColumns.put(UserSerialEntry.COLUMN_NEEDS_UPDATE, 0);
                }
                userSerialRepository.update(userSerialId,updatableColumns,new BaseDataSource.UpdateDataCallback<UserSerial>() {
                    @Override
                    public void onDataUpdated(UserSerial userSerial) {
                    }
                    @Override
                    public void onDataNotAvailable() {
                    }
                });
                listener.onUpdateProgress(context.getString(R.string.firmware_progress_finishing));
                // The finish waits DELAY_POST_INSTALLATION after the local update has been issued,
                // matching the delay used on the install path.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFirmwareInstallationFinish();
                    }
                },BLEDelayTimesConstants.DELAY_POST_INSTALLATION);
            }
        }
    }

}
