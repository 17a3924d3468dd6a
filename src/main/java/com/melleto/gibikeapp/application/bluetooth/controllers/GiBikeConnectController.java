/*
 * Finishes connecting a bike. After START_CONNECTION_PROCESS_DELAY_MILLIS it reads the user-mode
 * UUID characteristic, re-reading while the value comes back empty, then looks up the serial
 * stored for that UUID and the current user. The serial is written to the serial characteristic
 * and re-written on a timer until a successful serial write callback cancels the timer or the
 * retry cap is reached. Delays run on a main-looper handler, and the outcome reaches the listener
 * as onGiBikeConnectionSuccessful or onGiBikeConnectionError.
 */
package com.melleto.gibikeapp.application.bluetooth.controllers;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melleto.gibikeapp.application.bluetooth.utils.BLEDelayTimesConstants;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeBLEConstants;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeDevice;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;

import java.lang.ref.WeakReference;

public class GiBikeConnectController extends GiBikeBaseBLEController {

    /**
     * writeSerial checks serialWriteRetry > 7 before incrementing, so it writes at most eight
     * times (counts 0 through 7), and the ninth call reports an error. Nothing shown resets the
     * counter.
     */
    private static final int MAX_SERIAL_WRITE_RETRY = 7;
    /**
     * Re-reads are allowed while uuidReadRetry is below 30, so an empty UUID is read up to 31
     * times in all.
     */
    private static final int MAX_UUID_READ_RETRY = 30;

    private GiBikeConnectControllerListener listener;
    private String TAG = Logger.makeLogTag(GiBikeConnectController.class);

    private Handler mHandler = new ConnectControllerHandler(this);
    private String uuid;
    private int serialWriteRetry = 0;
    private int uuidReadRetry = 0;

    private final GiBikeApiService apiService;
    private final SharedPreferences preferences;
    private final UserSerialRepository userSerialRepository;

    public GiBikeConnectController(Context context,
                                   GiBikeDevice device,
                                   GiBikeApiService apiService,
                                   SharedPreferences preferences,
                                   UserSerialRepository userSerialRepository) {
        super(device, context, true);
        this.apiService = apiService;
        this.preferences = preferences;
        this.userSerialRepository = userSerialRepository;
    }

    public final class ConnectControllerHandler extends Handler {
        private final WeakReference<GiBikeConnectController> reference;
        private ConnectControllerHandler(GiBikeConnectController instance) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(instance);
        }
    }

    /**
     * The listener is stored before the delayed first read, so every later callback can report to
     * it.
     */
    public void startGiBikeConnectionProcess(GiBikeConnectControllerListener listener) {
        Logger.LOGI(TAG, "startGiBikeConnectionProcess()");
        this.listener = listener;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                device.readCharacteristic(device.getUuidCharacteristic());
            }
        }, BLEDelayTimesConstants.START_CONNECTION_PROCESS_DELAY_MILLIS);
    }

    private Runnable writeSerialRunnable = new Runnable() {
        @Override
        public void run() {
            writeSerial();
        }
    };


    private void writeSerial() {
        Logger.LOGI(TAG, "executeWriteSerial()");
        // Cancelling first keeps at most one pending retry, whether this call came from the timer
        // or directly.
        mHandler.removeCallbacks(writeSerialRunnable);
        if (serialWriteRetry > MAX_SERIAL_WRITE_RETRY) {
            Logger.LOGE(TAG, "too many serial writing retries", new IllegalStateException("Write Serial"));
            if (null != listener) listener.onGiBikeConnectionError();
            return;
        }
        ++serialWriteRetry;
        // An empty stored serial or a missing serial characteristic ends the process with an
        // error, with no retry armed. The attempt has already been counted.
        if (TextUtils.isEmpty(device.getDeviceConnectionSettings().getActivatedSerial())) {
            Logger.LOGE(TAG, "Serial is Empty", new UnknownError("Empty Serial"));
            listener.onGiBikeConnectionError();
            return;
        }
        final byte[] serialBytes = Utils.hexStringToByteArray(device.getDeviceConnectionSettings().getActivatedSerial());
        final BluetoothGattCharacteristic mCharacteristic = device.getSerialCharacteristic();
        if (mCharacteristic == null) {
            listener.onGiBikeConnectionError();
            return;
        }
        mCharacteristic.setValue(serialBytes);
        device.writeCharacteristic(mCharacteristic);
        Logger.LOGI(TAG, "executeWriteSerial() - attempts: " + serialWriteRetry +
                " Serial: " + device.getDeviceConnectionSettings().getActivatedSerial());
        // Re-arms the retry; only a successful write callback on the serial characteristic cancels
        // it.
        mHandler.postDelayed(writeSerialRunnable, BLEDelayTimesConstants.SEND_SERIAL_DELAY_MILLIS);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only reads of the user-mode UUID characteristic are handled, and the read status is not
        // checked.
        if (characteristic.getUuid().equals(GiBikeBLEConstants.UUID_USER_MODE_UUID_CHARACTERISTIC)) {
            readUUIDCharacteristic(characteristic);
        }
    }

    private void readUUIDCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] uuidBytes = characteristic.getValue();
        uuid = Utils.bytesToHex(uuidBytes);
        // A null or empty hex string counts as no UUID yet and schedules another read. Once the
        // retry limit is reached, the lookup below runs with whatever was read, even an empty
        // string.
        if ((uuid == null || uuid.isEmpty()) && uuidReadRetry < MAX_UUID_READ_RETRY) {
            Logger.LOGI(TAG, "UUID is empty. Attempting to read it again. retryCount: " + uuidReadRetry);
            ++uuidReadRetry;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    device.readCharacteristic(device.getUuidCharacteristic());
                }
            }, BLEDelayTimesConstants.RETRY_READ_UUID_DELAY_MILLIS);
        } else {
            final String serialNumber = userSerialRepository.getSerialNumberForUserIdAndUUID(uuid, (device.getDeviceConnectionSettings().getCurrentUserId()));
            if(serialNumber != null && !serialNumber.isEmpty()) {
                // The serial is stored in the connection settings first because writeSerial reads
                // it from there.
                device.getDeviceConnectionSettings().setActivatedSerial(serialNumber);
                mHandler.postDelayed(writeSerialRunnable, BLEDelayTimesConstants.SEND_SERIAL_DELAY_MILLIS);
            } else {
                listener.onGiBikeConnectionError();
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Every successful write callback reports success, whatever the characteristic. Only a
        // serial write cancels the pending serial retry.
        if (status != BluetoothGatt.GATT_SUCCESS) return;
        if (characteristic.getUuid().equals(GiBikeBLEConstants.SERIAL_UUID_CHARACTERISTIC)) {
            mHandler.removeCallbacks(writeSerialRunnable);
        }
        // The UUID is saved to the settings only here, after a successful write, and only when it
        // is non-empty.
        if (uuid != null && !uuid.isEmpty()) device.getDeviceConnectionSettings().setUUID(uuid);
        listener.onGiBikeConnectionSuccessful();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Either disconnect state reports a connection error, so a single link loss can report it
        // twice.
        if ((newState == BluetoothGatt.STATE_DISCONNECTED || newState == BluetoothGatt.STATE_DISCONNECTING)) {
            if (null != listener) listener.onGiBikeConnectionError();
        }
    }

    public interface GiBikeConnectControllerListener {
        void onGiBikeConnectionSuccessful();
        void onGiBikeConnectionError();
    }

}
