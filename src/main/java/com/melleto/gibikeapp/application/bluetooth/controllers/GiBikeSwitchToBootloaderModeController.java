/*
 * Puts the bike into bootloader mode by writing a fixed four-byte command to the serial
 * characteristic and resending it on a main-thread timer until a write callback for that
 * characteristic arrives. That callback stops the resends, sets hasToDisconnect and starts a fresh
 * GiBikeConnectController connection process with this class as its listener. Success of that
 * process closes the device and reports success, and its first error is reported as a failure,
 * since hasToDisconnect keeps later errors from reaching the listener. switchToBootloaderMode must
 * run first, because both connection callbacks use the listener without a null check.
 */
package com.melleto.gibikeapp.application.bluetooth.controllers;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.melleto.gibikeapp.application.bluetooth.utils.BLEDelayTimesConstants;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeBLEConstants;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeDevice;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;

import java.lang.ref.WeakReference;

public class GiBikeSwitchToBootloaderModeController extends GiBikeBaseBLEController implements GiBikeConnectController.GiBikeConnectControllerListener {
    private String TAG = Logger.makeLogTag(GiBikeSwitchToBootloaderModeController.class);
    private SwitchToBootloaderModeControllerListener listener;
    /**
     * The preferences, API service and repository are used here only to build the
     * GiBikeConnectController.
     */
    private SharedPreferences sharedPreferences;
    private GiBikeApiService giBikeApiService;
    private final UserSerialRepository userSerialRepository;
    /**
     * True from the confirmed write until the connection process succeeds or reports its first error.
     */
    public boolean hasToDisconnect;
    /**
     * Replaced with a new instance on every serial-characteristic write callback.
     */
    private GiBikeConnectController connectController;
    /**
     * Bound to the main looper, so the resend runnable runs on the main thread whatever thread
     * posted it.
     */
    private Handler handler = new UpdateFirmwareControllerHandler(this);
    /**
     * Each run sends the command again, and sending posts this runnable again; this is the resend
     * loop that only removeCallbacks in onCharacteristicWrite ends.
     */
    private Runnable sendSwitchToBootloaderModeRunnable = new Runnable() {
        @Override
        public void run() {
            sendSwitchToBootloaderModeCommand();
        }
    };

    public GiBikeSwitchToBootloaderModeController(Context context, GiBikeDevice device, SharedPreferences sharedPreferences, GiBikeApiService giBikeApiService, UserSerialRepository userSerialRepository) {
        super(device, context, true);
        this.sharedPreferences = sharedPreferences;
        this.giBikeApiService = giBikeApiService;
        this.userSerialRepository = userSerialRepository;
    }

    public void switchToBootloaderMode(SwitchToBootloaderModeControllerListener listener){
        Logger.LOGI(TAG, "switchToBootloaderMode()");
        this.listener = listener;
        // The first send goes out at once; later ones follow at the
        // SWITCH_TO_BOOTLOADER_MODE_SEND_DATA_DELAY interval.
        sendSwitchToBootloaderModeCommand();
    }

    private void sendSwitchToBootloaderModeCommand(){
        Logger.LOGI(TAG, "sendSwitchToBootloaderModeCommand()");
        BluetoothGattCharacteristic serialCharacteristic = device.getSerialCharacteristic();
        // Fixed command bytes; a new buffer with the same four bytes is written on every resend.
        byte[] buf = new byte[]{(byte) 0x9F, 0x18, 0x1C, 0x1E};
        serialCharacteristic.setValue(buf);
        device.writeCharacteristic(serialCharacteristic);
        // resend until the write is confirmed in onCharacteristicWrite
        handler.postDelayed(sendSwitchToBootloaderModeRunnable, BLEDelayTimesConstants.SWITCH_TO_BOOTLOADER_MODE_SEND_DATA_DELAY);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
        // Any write callback on the serial UUID counts as confirmation; the status argument is not
        // checked.
        if(characteristic.getUuid().equals(GiBikeBLEConstants.SERIAL_UUID_CHARACTERISTIC)) {
            handler.removeCallbacks(sendSwitchToBootloaderModeRunnable);
            Logger.LOGI(TAG, "switchToBootloader command written.");
            Logger.LOGI(TAG, "executing user mode connection algorithm.");
            hasToDisconnect = true;
            // A new connection process starts on each such callback, with this controller as its
            // listener.
            this.connectController = new GiBikeConnectController(context, device, giBikeApiService, sharedPreferences, userSerialRepository);
            this.connectController.startGiBikeConnectionProcess(this);
        }
    }

    @Override
    public void onGiBikeConnectionError() {
        Logger.LOGI(TAG, "onGiBikeConnectionError()");
        Logger.LOGI(TAG, "hasToDisconnect: " + hasToDisconnect);
        // Needs switchToBootloaderMode to have set the listener first. Only the first error of a
        // running connect process is reported.
        if (!hasToDisconnect) return;
        hasToDisconnect = false;
        this.listener.onSwitchToBootloaderModeError("There was an error updating your Gi Fly");
    }

    @Override
    public void onGiBikeConnectionSuccessful() {
        Logger.LOGI(TAG, "onGiBikeConnectionSuccessful()");
        // The flag is cleared before the device is closed, so the disconnect this causes is not
        // reported.
        hasToDisconnect = false;
        // Closing comes before the listener call, so by the time the listener hears of success the
        // device is already closed.
        device.close();
        this.listener.onSwitchToBootloaderModeSuccess();
    }

    public interface SwitchToBootloaderModeControllerListener{
        void onSwitchToBootloaderModeSuccess();
        void onSwitchToBootloaderModeError(String errorMsg);
        void onDisconnectEvent();
    }

    /**
     * Binds to the main looper and holds the controller only through a WeakReference; it does not
     * override handleMessage, so here it only posts the resend runnable.
     */
    public final class UpdateFirmwareControllerHandler extends Handler {
        private final WeakReference<GiBikeSwitchToBootloaderModeController> reference;

        //todo improve this handler
        private UpdateFirmwareControllerHandler(GiBikeSwitchToBootloaderModeController instance) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(instance);
        }
    }
}
