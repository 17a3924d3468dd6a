/*
 * Sends one bootloader command over BLE and relays the reply. Each sendCommand splits the command
 * into chunks and first writes a one-byte handshake, which is repeated on a timer until a CRC
 * notification answers it. A valid answer starts the chunks, each later one triggered by the
 * previous write's callback. After the last chunk, a timer resends the handshake and command
 * unless another CRC notification cancels it. All timers share one main-looper handler, and
 * handshakeSent, commandSent and nextChunkIndex decide how each GATT callback is handled.
 */
package com.melleto.gibikeapp.application.bluetooth.controllers;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.bluetooth.utils.BLEDelayTimesConstants;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeBLEConstants;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeDevice;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeFirmwareHelper;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class GiBikeBootloaderModeCommandsController extends GiBikeBaseBLEController {

    private BootloaderCommandsControllerListener listener;
    private String TAG = Logger.makeLogTag(GiBikeBootloaderModeCommandsController.class);
    private ArrayList<byte[]> chunks;
    /**
     * Counts handshake writes since the last valid handshake reply. reset() leaves it alone, so it
     * carries over between sendCommand calls.
     */
    private int handshakeResendCount = 0;
    private int commandResendAttemptsCount = 0;
    private boolean handshakeSent = false;
    private boolean commandSent = false;
    private byte[] command;
    /**
     * Both delays are set only by the four-argument sendCommand; the two-argument overload keeps
     * the stored values, which are zero on a fresh instance.
     */
    private int RESEND_LAST_COMMAND_DELAY;
    private int SEND_DATA_DELAY;

    public GiBikeBootloaderModeCommandsController(GiBikeDevice device, Context context) {
        super(device, context, true);
    }

    /**
     * Bound to the main looper, so every retry and chunk runnable below runs on the main thread,
     * whichever thread posted it.
     */
    private Handler mHandler = new BootloaderCommandsHandler(this);

    public final class BootloaderCommandsHandler extends Handler {
        private final WeakReference<GiBikeBootloaderModeCommandsController> reference;
        private BootloaderCommandsHandler(GiBikeBootloaderModeCommandsController instance) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(instance);
        }

    }

    /**
     * Index of the next chunk to write. It wraps back to 0 after the last chunk, and
     * onCharacteristicWrite treats 0 as no chunk sequence in progress.
     */
    private int nextChunkIndex = 0;
    public void sendCommand(byte[] command, BootloaderCommandsControllerListener listener){
        reset();
        this.listener = listener;
        this.command = command;
        chunks = GiBikeFirmwareHelper.splitCommandIntoChunks(command);
        commandSent = false;
        sendHandshake();
    }

    public void sendCommand(byte[] command, BootloaderCommandsControllerListener listener,
                            int sendDataDelay, int resendLastCommandDelay){
        // A zero argument selects the default, so sendCommand(cmd, l, 0, 500) uses
        // SEND_DATA_DELAY_DEFAULT and a 500 ms resend delay.
        SEND_DATA_DELAY = sendDataDelay == 0 ? BLEDelayTimesConstants.SEND_DATA_DELAY_DEFAULT : sendDataDelay;
        RESEND_LAST_COMMAND_DELAY = resendLastCommandDelay == 0 ? BLEDelayTimesConstants.RESEND_LAST_COMMAND_DELAY_DEFAULT : resendLastCommandDelay;
        sendCommand(command, listener);
    }


    private Runnable resendCommandRunnable = new Runnable() {
        @Override
        public void run() {
            resendCommand();
        }
    };

    /**
     * Fires when no CRC notification cancelled the timer armed after the final chunk. If
     * MAX_COMMAND_RESEND_ATTEMPTS were 2, the handshake and command would go out twice more, and
     * the third expiry would report onError without arming anything.
     */
    private void resendCommand() {
        mHandler.removeCallbacks(resendCommandRunnable);
        Logger.LOGI(TAG, "resendCommand()");
        if (commandResendAttemptsCount == BLEDelayTimesConstants.MAX_COMMAND_RESEND_ATTEMPTS) {
            listener.onError(context.getString(R.string.error_activating_gibike_message));
        } else {
            commandResendAttemptsCount++;
            commandSent = false;
            sendHandshake();
        }
    }


    private void reset() {
        handshakeSent = false;
        commandResendAttemptsCount = 0;
    }

    private Runnable sendNextChunkRunnable = new Runnable() {
        @Override
        public void run() {
            sendNextChunk();
        }
    };

    /**
     * commandSent is set before the final chunk is written, so that chunk's write callback reports
     * onCommandWritten instead of asking for another chunk. The resend timer starts from the final
     * chunk.
     */
    private void sendNextChunk() {
        Logger.LOGI(TAG, "sendNextChunk()");
        byte[] chunkToSend = chunks.get(nextChunkIndex);
        nextChunkIndex++;
        if(nextChunkIndex == chunks.size()) {
            nextChunkIndex = 0;
            commandSent = true;
            if(commandResendAttemptsCount <= BLEDelayTimesConstants.MAX_COMMAND_RESEND_ATTEMPTS) {
                mHandler.postDelayed(resendCommandRunnable, RESEND_LAST_COMMAND_DELAY);
            }
        }
        sendData(chunkToSend);
    }

    private Runnable sendHandshakeRunnable = new Runnable() {
        @Override
        public void run() {
            sendHandshake();
        }
    };
    /**
     * Sets handshakeSent so the next CRC notification is read as the handshake reply, and re-arms
     * its own resend timer on each run.
     */
    private void sendHandshake() {
        Logger.LOGI(TAG, "sendHandshake()");
        handshakeSent = true;
        byte handShakeValue = (byte) 0x0F;
        byte[] intToByte = ByteBuffer.allocate(1).put(handShakeValue).
                order(ByteOrder.LITTLE_ENDIAN).array();
        ByteArrayOutputStream dataToSend = new ByteArrayOutputStream();
        try {
            dataToSend.write(intToByte);
            mHandler.removeCallbacks(sendHandshakeRunnable);
            // Past MAX_HANDSHAKE_RESEND_COUNT, no new timer is armed and onError is reported, but
            // the byte below is still written.
            if(handshakeResendCount<BLEDelayTimesConstants.MAX_HANDSHAKE_RESEND_COUNT) {
                mHandler.postDelayed(sendHandshakeRunnable, BLEDelayTimesConstants.DELAY_MILLIS_RESEND_HANDSHAKE);
                handshakeResendCount++;
            } else {
                listener.onError(context.getString(R.string.firmware_install_error));
            }
           sendData(dataToSend.toByteArray());
        } catch (IOException e) {
            Logger.LOGE(TAG, "send handshake", e);
        }
    }

    /**
     * Writes only when the device reports a valid GATT and has a transmission characteristic.
     * Otherwise onError goes to the listener, and no write callback follows.
     */
    private void sendData(byte[] data) {
        Logger.LOGI(TAG, "sendData() - data: " + Utils.bytesToHex(data));
        if(device.isValidGatt()) {
            BluetoothGattCharacteristic mCharacteristic = device
                    .getTransmissionCharacteristic();
            if (mCharacteristic == null){
                Logger.LOGE(TAG, "TransmissionCharacteristic is null",
                        new NullPointerException("TransmissionCharacteristic is null") );
                if (listener != null){
                    this.listener.onError(context.getString(R.string.error_activating_gibike_message));
                }
                return;
            }
            mCharacteristic.setValue(data);
            device.writeCharacteristic(mCharacteristic);
        } else {
            if(listener!= null) {
                listener.onError(context.getString(R.string.error_activating_gibike_message));
            }
        }
    }


    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Disconnecting and disconnected both report, so one link loss can reach the listener
        // twice.
        if(newState == BluetoothGatt.STATE_DISCONNECTED ||
                newState == BluetoothGatt.STATE_DISCONNECTING) {
            if (listener != null) {
                listener.onDisconnectEvent();
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Any CRC notification first cancels the handshake and command resend timers. While a
        // handshake is awaited, an invalid reply sends another handshake, and a valid one clears
        // the handshake count and schedules the first chunk. Otherwise the value goes to
        // onResponse, unless it also parses as a valid handshake.
        if(characteristic.getUuid().equals(GiBikeBLEConstants.CRC_UUID_CHARACTERISTIC)){
            removeHandlerCallbacks();
            boolean isValidHandshake = GiBikeFirmwareHelper.isValidHandshake(characteristic);
            if(handshakeSent) {
                Logger.LOGI(TAG, String.format("Valid Handshake: %s", isValidHandshake));
                handshakeSent = false;
                if(!isValidHandshake){
                    sendHandshake();
                } else {
                    Logger.LOGI(TAG, "Handshake received");
                    handshakeResendCount = 0;
                    mHandler.postDelayed(sendNextChunkRunnable, SEND_DATA_DELAY);
                }
            } else {
                if (!isValidHandshake) {
                    listener.onResponse(characteristic.getValue());
                }
            }
        }
    }


    /**
     * Cancels only the command and handshake resend timers; a scheduled sendNextChunkRunnable
     * still runs.
     */
    public void removeHandlerCallbacks() {
        mHandler.removeCallbacks(resendCommandRunnable);
        mHandler.removeCallbacks(sendHandshakeRunnable);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Chains chunks from write callbacks, whatever the status. With three chunks, the
        // handshake reply sends chunk 0 (index 1). Its callback waits 200 ms and sends chunk 1
        // (index 2). That callback sends chunk 2 directly, which wraps the index to 0 and sets
        // commandSent, so the last callback sends nothing.
        if (nextChunkIndex != 0 && !handshakeSent && !commandSent) {
            if(nextChunkIndex == 1) {
                mHandler.postDelayed(sendNextChunkRunnable, 200);
            } else {
                sendNextChunk();
            }
        }
        // commandSent stays true until a resend or a new command, so every successful write
        // callback until then reports onCommandWritten.
        if(commandSent && status == BluetoothGatt.GATT_SUCCESS) {
            listener.onCommandWritten(command);
        }
    }

    public interface BootloaderCommandsControllerListener {
        void onCommandWritten(byte[] command);
        void onError(String error);
        void onResponse(byte[] bytes);
        void onDisconnectEvent();
    }
}
