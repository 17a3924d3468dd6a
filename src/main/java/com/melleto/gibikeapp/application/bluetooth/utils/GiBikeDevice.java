/*
 * Wraps one Android BLE connection to a GiBike device and is the single BluetoothGattCallback
 * passed to connectGatt. Connecting runs through a delayed runnable on the main looper. A
 * successful connection triggers service discovery, which fills the characteristic fields and then
 * subscribes to up to four of them one descriptor write at a time, chained through
 * onDescriptorWrite. When the chain ends the device is classed as user or bootloader mode and the
 * listener is told. Every GATT callback is then forwarded to the optional controllerSubscribed
 * callback, so other code sees events only after this class has updated its own state.
 */
package com.melleto.gibikeapp.application.bluetooth.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GiBikeDevice extends BluetoothGattCallback {

    /**
     * Prefixing hashCode() gives each instance its own log tag, so log lines from different
     * instances can be told apart.
     */
    private String TAG = hashCode() + Logger.makeLogTag(GiBikeDevice.class);

    /**
     * Stays NOT_DETERMINED until analyzeNextCharacteristic finishes, and resetGiBikeDevice puts it
     * back to NOT_DETERMINED.
     */
    public enum GIBIKE_MODES {
        NOT_DETERMINED, MODE_USER, MODE_BOOTLOADER
    }

    /**
     * Callbacks are made from the GATT callback methods without a null check, so a listener must
     * be supplied through startBLEConnectionProcess before any connection event arrives.
     */
    public interface GiBikeDeviceListener {
        void onFinishGiBikeAnalysis();

        void onGiBikeDeviceError();

        void onSaveLatestBikeState();
    }

    private Context context;
    /**
     * Counts status-133 retries and returns to 0 on a successful connect; since retries run while
     * the count is <= 5, up to six retries happen in a row.
     */
    private int reconnectAttemptsCount = 0;
    private GiBikeDeviceListener gibikeDeviceListener;

    private BluetoothDevice device;
    private BluetoothGattCharacteristic mainCharacteristic = null;
    private BluetoothGattCharacteristic batteryCharacteristic = null;
    private BluetoothGattCharacteristic crcCharacteristic = null;
    private BluetoothGattCharacteristic transmissionCharacteristic = null;
    private BluetoothGattCharacteristic uuidCharacteristic = null;
    private BluetoothGattCharacteristic serialCharacteristic = null;
    /**
     * Position in the subscription chain: 0 main, 1 battery, 2 crc, 3 uuid, and anything above 3
     * means the chain is done.
     */
    private int registerCharsForNotificationsStep = 0;
    /**
     * Created only by connectGattRunnable; the read and write helpers below use it without a null
     * check, so they need a connection attempt to have started first.
     */
    private BluetoothGatt mBluetoothGatt;
    private GIBIKE_MODES mode = GIBIKE_MODES.NOT_DETERMINED;
    private GiBikeConnectionSettings deviceConnectionSettings;
    /**
     * Optional second callback that receives every GATT event after this class has handled it;
     * when it is null, events end here.
     */
    private BluetoothGattCallback controllerSubscribed;

    private final int maxReconnectAttempts = 5;

    public final class DeviceHandler extends Handler {
        private final WeakReference<GiBikeDevice> reference;

        private DeviceHandler(GiBikeDevice instance) {
            // Bound to the main looper, so connectGattRunnable always runs on the main thread,
            // whatever thread called connect().
            super(Looper.getMainLooper());
            reference = new WeakReference<>(instance);
        }
    }

    private DeviceHandler handler = new DeviceHandler(this);
    private Runnable connectGattRunnable = new Runnable() {
        @Override
        public void run() {
            // With no device set, including after resetGiBikeDevice has cleared it, the runnable
            // does nothing and no callback follows.
            if (device != null) {
                if (mBluetoothGatt != null) {
                    // Closing the previous client first keeps at most one BluetoothGatt open per
                    // instance across retries.
                    mBluetoothGatt.close();
                }
                // autoConnect is false, so this is a direct connection attempt, and all of its
                // events arrive at this object's overrides.
                mBluetoothGatt = device.connectGatt(context, false, GiBikeDevice.this);
            }
        }
    };

    @Inject
    public GiBikeDevice(Context context) {
        Logger.LOGI(TAG, "Create new GiBikeDevice");
        this.context = context;
        deviceConnectionSettings = new GiBikeConnectionSettings();
    }

    public void setControllerSubscribed(BluetoothGattCallback controllerSubscribed) {
        Logger.LOGI(TAG, "setControllerSubscribed()");
        this.controllerSubscribed = controllerSubscribed;
    }

    /**
     * setDevice must be called first, or the posted connect does nothing.
     */
    public void startBLEConnectionProcess(GiBikeDeviceListener listener) {
        Logger.LOGI(TAG, "startBLEConnectionProcess()");
        this.gibikeDeviceListener = listener;
        connect();
    }

    private void connect() {
        Logger.LOGI(TAG, "connect()");
        // Removing any pending runnable before posting collapses repeated calls, such as a burst
        // of 133 retries, into one connection attempt 100 ms later.
        handler.removeCallbacks(connectGattRunnable);
        handler.postDelayed(connectGattRunnable, 100);
    }

    // BluetoothGatt.refresh() is hidden, so it is called through reflection
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        // getMethod throws rather than returning null when refresh is absent, so a missing method
        // and a failing invoke both end in the catch and return false.
        Logger.LOGI(TAG, "refreshDeviceCache()");
        BluetoothGatt targetGatt = gatt;
        try {
            Method refreshMethod = targetGatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                boolean refreshed = ((Boolean) refreshMethod.invoke(targetGatt)).booleanValue();
                if (refreshed) {
                    Logger.LOGI(TAG, "refresh success");
                    return refreshed;
                }
                Logger.LOGI(TAG, "refresh fail");
                return refreshed;
            }
        } catch (Exception e) {
            Logger.LOGI(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // A null characteristic, for example one the device did not expose, is logged and skipped
        // instead of being passed to the GATT client.
        if (characteristic == null) {
            Logger.LOGI(TAG, "Trying to write null characteristic ");
        } else {
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) {
            Logger.LOGI(TAG, "Trying to read null characteristic ");
        } else {
            mBluetoothGatt.readCharacteristic(characteristic);
        }
    }

    public boolean isValidGatt() {
        // True only once services have been discovered and include the GiBike service; before
        // discovery getService returns null.
        return mBluetoothGatt != null && mBluetoothGatt.getService(GiBikeBLEConstants.GIBIKE_SERVICE_UUID) != null;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public GIBIKE_MODES getMode() {
        return mode;
    }

    public void setMode(GIBIKE_MODES mode) {
        this.mode = mode;
    }

    public GiBikeConnectionSettings getDeviceConnectionSettings() {
        return deviceConnectionSettings;
    }

    public void setDeviceConnectionSettings(GiBikeConnectionSettings deviceConnectionSettings) {
        this.deviceConnectionSettings = deviceConnectionSettings;
    }

    public BluetoothGattCharacteristic getMainCharacteristic() {
        return mainCharacteristic;
    }

    public void setMainCharacteristic(BluetoothGattCharacteristic mainCharacteristic) {
        this.mainCharacteristic = mainCharacteristic;
    }

    public BluetoothGattCharacteristic getSerialCharacteristic() {
        return serialCharacteristic;
    }

    public void setSerialCharacteristic(BluetoothGattCharacteristic serialCharacteristic) {
        this.serialCharacteristic = serialCharacteristic;
    }

    public BluetoothGattCharacteristic getBatteryCharacteristic() {
        return batteryCharacteristic;
    }

    public void setBatteryCharacteristic(BluetoothGattCharacteristic batteryCharacteristic) {
        this.batteryCharacteristic = batteryCharacteristic;
    }

    public BluetoothGattCharacteristic getCrcCharacteristic() {
        return crcCharacteristic;
    }

    public void setCrcCharacteristic(BluetoothGattCharacteristic crcCharacteristic) {
        this.crcCharacteristic = crcCharacteristic;
    }

    public BluetoothGattCharacteristic getTransmissionCharacteristic() {
        return transmissionCharacteristic;
    }

    public void setTransmissionCharacteristic(BluetoothGattCharacteristic transmissionCharacteristic) {
        this.transmissionCharacteristic = transmissionCharacteristic;
    }

    public BluetoothGattCharacteristic getUuidCharacteristic() {
        return uuidCharacteristic;
    }

    public void setUuidCharacteristic(BluetoothGattCharacteristic uuidCharacteristic) {
        this.uuidCharacteristic = uuidCharacteristic;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Logger.LOGI(TAG, "newState: " + getStateString(newState) + " status: " + getStatusString(status));
        // The numbers follow the state and status tables below: GATT_SUCCESS with STATE_CONNECTED
        // cancels any pending retry, starts discovery and clears the retry counter.
        if ((status == 0) && (newState == 2)) {
            handler.removeCallbacks(connectGattRunnable);
            gatt.discoverServices();
            reconnectAttemptsCount = 0;
        }
        // Status 8 together with STATE_DISCONNECTED asks the listener to save the bike state;
        // status 8 has no name in getStatusString, so it is logged as "8".
        if ((status == 8) && (newState == 0)) {
            gibikeDeviceListener.onSaveLatestBikeState();
        }
        // A clean disconnect clears the cached characteristics, the mode and the device, so a
        // later connect needs setDevice again.
        if ((status == 0) && (newState == 0)) {
            resetGiBikeDevice();
        }
        // These checks are not exclusive: status 133 retries whatever newState is, and once the
        // count passes 5 no retry is made and the event is only forwarded.
        if ((status == 133) && (reconnectAttemptsCount <= maxReconnectAttempts)) {
            Logger.LOGI(TAG, "retry to connect");
            connect();
            reconnectAttemptsCount++;
        }
        // Forwarded last, so the subscriber sees this object after the reset or retry above.
        if (controllerSubscribed != null) {
            controllerSubscribed.onConnectionStateChange(gatt, status, newState);
        }
    }

    private String getStateString(int state) {
        String mStateDescription;
        switch (state) {
            case 0:
                mStateDescription = "STATE_DISCONNECTED";
                break;
            case 1:
                mStateDescription = "STATE_CONNECTING";
                break;
            case 2:
                mStateDescription = "STATE_CONNECTED";
                break;
            case 3:
                mStateDescription = "STATE_DISCONNECTING";
                break;
            default:
                // Unlisted states are shown as their number; for example 4 becomes "4".
                mStateDescription = state + "";
        }
        return mStateDescription;
    }

    private String getStatusString(int status) {
        String mStateDescription;
        switch (status) {
            case 0:
                mStateDescription = "GATT_SUCCESS";
                break;
            case 2:
                mStateDescription = "GATT_READ_NOT_PERMITTED";
                break;
            case 3:
                mStateDescription = "GATT_WRITE_NOT_PERMITTED";
                break;
            case 5:
                mStateDescription = "GATT_INSUFFICIENT_AUTHENTICATION";
                break;
            case 6:
                mStateDescription = "GATT_REQUEST_NOT_SUPPORTED";
                break;
            case 7:
                mStateDescription = "GATT_INVALID_OFFSET";
                break;
            case 13:
                mStateDescription = "GATT_INVALID_ATTRIBUTE_LENGTH";
                break;
            case 15:
                mStateDescription = "GATT_INSUFFICIENT_ENCRYPTION";
                break;
            case 257:
                mStateDescription = "GATT_FAILURE";
                break;
            default:
                // Unlisted statuses are shown as their number, so 133 and 8 are logged as "133"
                // and "8".
                mStateDescription = status + "";
        }
        return mStateDescription;
    }

    public void readRemoteRssi() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.readRemoteRssi();
        }
    }

    /**
     * Only asks the link to drop; the GATT client and cached fields stay until
     * onConnectionStateChange reports the disconnect.
     */
    public void disconnect() {
        Logger.LOGI(TAG, "close()");
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Unlike disconnect(), this releases the GATT client and resets state at once instead of
     * waiting for the disconnect callback.
     */
    public void close() {
        Logger.LOGI(TAG, "close()");
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        resetGiBikeDevice();
    }

    /**
     * Leaves the listener, subscriber, connection settings, retry count and GATT reference alone;
     * only per-connection discovery results and the device are cleared.
     */
    private void resetGiBikeDevice() {
        Logger.LOGI(TAG, "resetGiBikeDevice()");
        batteryCharacteristic = null;
        mainCharacteristic = null;
        crcCharacteristic = null;
        transmissionCharacteristic = null;
        serialCharacteristic = null;
        uuidCharacteristic = null;
        registerCharsForNotificationsStep = 0;
        mode = GIBIKE_MODES.NOT_DETERMINED;
        device = null;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // The status argument is not checked, so a failed discovery is judged only by whether the
        // GiBike service is present.
        Logger.LOGI(TAG, "onServicesDiscovered()");
        BluetoothGattService service = gatt.getService(GiBikeBLEConstants.GIBIKE_SERVICE_UUID);
        if (service == null) {
            Logger.LOGE(TAG, "Service cannot be null ", new NullPointerException("Service is null"));
            gibikeDeviceListener.onGiBikeDeviceError();
        } else {
            // A characteristic the device lacks keeps its previous value, which is null after a
            // reset; the serial and transmission ones are stored but not subscribed below.
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if (characteristic.getUuid().equals(GiBikeBLEConstants.MAIN_CHARACTERISTIC_UUID)) {
                    mainCharacteristic = characteristic;
                } else if (characteristic.getUuid().equals(GiBikeBLEConstants.BATTERY_MOVEMENT_CHARACTERISTIC_UUID)) {
                    batteryCharacteristic = characteristic;
                } else if (characteristic.getUuid().equals(GiBikeBLEConstants.SERIAL_UUID_CHARACTERISTIC)) {
                    serialCharacteristic = characteristic;
                } else if (characteristic.getUuid().equals(GiBikeBLEConstants.CRC_UUID_CHARACTERISTIC)) {
                    crcCharacteristic = characteristic;
                } else if (characteristic.getUuid().equals(GiBikeBLEConstants.UUID_USER_MODE_UUID_CHARACTERISTIC)) {
                    uuidCharacteristic = characteristic;
                } else if (characteristic.getUuid().equals(GiBikeBLEConstants.TRANSMISSION_UUID_CHARACTERISTIC)) {
                    transmissionCharacteristic = characteristic;
                }
            }
            // Restarting at step 0 before the first call makes a repeated discovery run the whole
            // subscription chain again.
            registerCharsForNotificationsStep = 0;
            // This only starts the chain: it issues at most one descriptor write, and later steps
            // continue from onDescriptorWrite.
            analyzeNextCharacteristic(gatt);
            if (controllerSubscribed != null) {
                controllerSubscribed.onServicesDiscovered(gatt, status);
            }
        }
    }

    /**
     * Android GATT allows one outstanding operation at a time, so each call either issues a single
     * descriptor write or skips ahead by recursion. For example, with battery and crc absent: step
     * 0 writes for main; its onDescriptorWrite moves to step 1, recursion skips through 1 and 2,
     * and step 3 writes for uuid; the next onDescriptorWrite reaches step 4 and finishes.
     */
    private void analyzeNextCharacteristic(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = null;
        switch (registerCharsForNotificationsStep) {
            case 0:
                characteristic = mainCharacteristic;
                break;
            case 1:
                characteristic = batteryCharacteristic;
                break;
            case 2:
                characteristic = crcCharacteristic;
                break;
            case 3:
                characteristic = uuidCharacteristic;
                break;
            default:
                break;
        }
        if (registerCharsForNotificationsStep > 3) {
            printAllCharacteristics();
            // Lacking either the main or the uuid characteristic is what marks bootloader mode;
            // battery and crc do not affect the choice.
            if ((mainCharacteristic == null) || (uuidCharacteristic == null)) {
                Logger.LOGI(TAG, "----------------  Bootloader Mode  ------------------");
                mode = GIBIKE_MODES.MODE_BOOTLOADER;
            } else {
                Logger.LOGI(TAG, "----------------  User Mode  ------------------");
                mode = GIBIKE_MODES.MODE_USER;
            }
            // Removing the five colons leaves 12 hex digits, and substring(8, 12) keeps the last
            // four, the final two bytes of the address. This needs device to still be set at this
            // point.
            String scannedAddress = device.getAddress().replace(":", "").substring(8, 12);
            deviceConnectionSettings.setDeviceAddressList(new String[]{scannedAddress});
            gibikeDeviceListener.onFinishGiBikeAnalysis();
        } else {
            if (characteristic != null) {
                registerCharacteristicForNotifications(gatt, characteristic);
            } else {
                // A missing characteristic gives no descriptor write and so no callback, so the
                // step is advanced here to keep the chain from stalling.
                registerCharsForNotificationsStep++;
                analyzeNextCharacteristic(gatt);
            }
        }
    }

    /**
     * Logs only the values already cached in each characteristic object; no reads are issued here.
     */
    private void printAllCharacteristics() {
        Logger.LOGI(TAG, "Printing all characteristics");
        if (mainCharacteristic == null) {
            Logger.LOGI(TAG, "MainCharacteristic null");
        } else {
            Logger.LOGI(TAG, "MainCharacteristic " + Utils.bytesToHex(mainCharacteristic.getValue()));
        }

        if (batteryCharacteristic == null) {
            Logger.LOGI(TAG, "batteryCharacteristic null");
        } else {
            Logger.LOGI(TAG, "batteryCharacteristic " + Utils.bytesToHex(batteryCharacteristic.getValue()));
        }

        if (crcCharacteristic == null) {
            Logger.LOGI(TAG, "crcCharacteristic null");
        } else {
            Logger.LOGI(TAG, "crcCharacteristic " + Utils.bytesToHex(crcCharacteristic.getValue()));
        }

        if (transmissionCharacteristic == null) {
            Logger.LOGI(TAG, "transmissionCharacteristic null");
        } else {
            Logger.LOGI(TAG, "transmissionCharacteristic " + Utils.bytesToHex(transmissionCharacteristic.getValue()));
        }

        if (uuidCharacteristic == null) {
            Logger.LOGI(TAG, "uuidCharacteristic null");
        } else {
            Logger.LOGI(TAG, "uuidCharacteristic " + Utils.bytesToHex(uuidCharacteristic.getValue()));
        }

        if (serialCharacteristic == null) {
            Logger.LOGI(TAG, "serialCharacteristic null");
        } else {
            Logger.LOGI(TAG, "serialCharacteristic " + Utils.bytesToHex(serialCharacteristic.getValue()));
        }
    }

    private void registerCharacteristicForNotifications(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Enables local delivery of notifications; writing the config descriptor below is what
        // asks the peripheral to send them.
        gatt.setCharacteristicNotification(characteristic, true);
        // The characteristic must carry the config descriptor, since desc is used without a null
        // check.
        BluetoothGattDescriptor desc = characteristic.getDescriptor(GiBikeBLEConstants.CONFIG_DESCRIPTOR);
        desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The result is only logged; the chain moves on only when onDescriptorWrite arrives.
        boolean subscribed = gatt.writeDescriptor(desc);
        Logger.LOGI(TAG, characteristic.getUuid().toString() + " subscribed= " + subscribed);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Every completed descriptor write advances the chain whatever its status, so once past
        // step 3 each later write, including ones the subscriber starts, repeats the mode decision
        // and onFinishGiBikeAnalysis.
        registerCharsForNotificationsStep++;
        analyzeNextCharacteristic(gatt);
        if (controllerSubscribed != null) {
            controllerSubscribed.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Logger.LOGI(TAG, "-- onCharacteristicRead() --");
        // The UUID checks here only choose a log label; every read is forwarded regardless of
        // which characteristic it came from.
        if (characteristic.getUuid().equals(GiBikeBLEConstants.MAIN_CHARACTERISTIC_UUID)) {
            Logger.LOGI(TAG, "main characteristics");
        } else if (characteristic.getUuid().equals(GiBikeBLEConstants.BATTERY_MOVEMENT_CHARACTERISTIC_UUID)) {
            Logger.LOGI(TAG, "battery movement characteristics");
        } else if (characteristic.getUuid().equals(GiBikeBLEConstants.SERIAL_UUID_CHARACTERISTIC)) {
            Logger.LOGI(TAG, "serial characteristics");
        } else if (characteristic.getUuid().equals(GiBikeBLEConstants.CRC_UUID_CHARACTERISTIC)) {
            Logger.LOGI(TAG, "crc characteristics");
        } else if (characteristic.getUuid().equals(GiBikeBLEConstants.UUID_USER_MODE_UUID_CHARACTERISTIC)) {
            Logger.LOGI(TAG, "uuid characteristics");
        }
        byte[] value = characteristic.getValue();
        String hexValue = Utils.bytesToHex(value);
        // An empty hex string, for example from a zero-length value, is logged as empty rather
        // than as a blank value.
        if (hexValue.isEmpty()) {
            Logger.LOGI(TAG, "Value: is empty");
        } else {
            Logger.LOGI(TAG, "With value: " + hexValue);
        }
        if (controllerSubscribed != null) {
            controllerSubscribed.onCharacteristicRead(gatt, characteristic, status);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Logger.LOGI(TAG, "onCharacteristicWrite()");
        // Same labelling as the read path, plus the transmission characteristic.
        if (characteristic.getUuid().equals(GiBikeBLEConstants.MAIN_CHARACTERISTIC_UUID)) {
            Logger.LOGI(TAG, "main characteristics");
        } else if (characteristic.getUuid().equals(GiBikeBLEConstants.BATTERY_MOVEMENT_CHARACTERISTIC_UUID)) {
            Logger.LOGI(TAG, "battery movement characteristics");
        } else if (characteristic.getUuid().equals(GiBikeBLEConstants.SERIAL_UUID_CHARACTERISTIC)) {
            Logger.LOGI(TAG, "serial characteristics");
        } else if (characteristic.getUuid().equals(GiBikeBLEConstants.CRC_UUID_CHARACTERISTIC)) {
            Logger.LOGI(TAG, "crc characteristics");
        } else if (characteristic.getUuid().equals(GiBikeBLEConstants.UUID_USER_MODE_UUID_CHARACTERISTIC)) {
            Logger.LOGI(TAG, "uuid characteristics");
        } else if (characteristic.getUuid().equals(GiBikeBLEConstants.TRANSMISSION_UUID_CHARACTERISTIC)) {
            Logger.LOGI(TAG, "transmition characteristics");
        }
        byte[] value = characteristic.getValue();
        String hexValue = Utils.bytesToHex(value);
        if (hexValue.isEmpty()) {
            Logger.LOGI(TAG, "Value: is empty");
        } else {
            Logger.LOGI(TAG, "With value: " + hexValue);
        }
        if (controllerSubscribed != null) {
            controllerSubscribed.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Logger.LOGI(TAG, "onCharacteristicChanged()");
        // Notifications arrive here only for characteristics subscribed in the chain above or
        // enabled by the subscriber; each one is logged and forwarded unchanged.
        if (characteristic.getUuid().equals(GiBikeBLEConstants.MAIN_CHARACTERISTIC_UUID)) {
            Logger.LOGI(TAG, "main characteristics");
        } else if (characteristic.getUuid().equals(GiBikeBLEConstants.BATTERY_MOVEMENT_CHARACTERISTIC_UUID)) {
            Logger.LOGI(TAG, "battery movement characteristics");
        } else if (characteristic.getUuid().equals(GiBikeBLEConstants.SERIAL_UUID_CHARACTERISTIC)) {
            Logger.LOGI(TAG, "serial characteristics");
        } else if (characteristic.getUuid().equals(GiBikeBLEConstants.CRC_UUID_CHARACTERISTIC)) {
            Logger.LOGI(TAG, "crc characteristics");
        } else if (characteristic.getUuid().equals(GiBikeBLEConstants.UUID_USER_MODE_UUID_CHARACTERISTIC)) {
            Logger.LOGI(TAG, "uuid characteristics");
        } else if (characteristic.getUuid().equals(GiBikeBLEConstants.TRANSMISSION_UUID_CHARACTERISTIC)) {
            Logger.LOGI(TAG, "transmition characteristics");
        }
        byte[] value = characteristic.getValue();
        String hexValue = Utils.bytesToHex(value);
        if (hexValue.isEmpty()) {
            Logger.LOGI(TAG, "Value: is empty");
        } else {
            Logger.LOGI(TAG, "With value: " + hexValue);
        }
        if (controllerSubscribed != null) {
            controllerSubscribed.onCharacteristicChanged(gatt, characteristic);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (controllerSubscribed != null) {
            controllerSubscribed.onDescriptorRead(gatt, descriptor, status);
        }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        if (controllerSubscribed != null) {
            controllerSubscribed.onReliableWriteCompleted(gatt, status);
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        Logger.LOGI(TAG, "onReadRemoteRssi() - rssi: " + rssi);
        if (controllerSubscribed != null) {
            controllerSubscribed.onReadRemoteRssi(gatt, rssi, status);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // onMtuChanged was added in API 21, so on older versions the call is not forwarded.
        if (Build.VERSION.SDK_INT >= 21 && controllerSubscribed != null) {
            controllerSubscribed.onMtuChanged(gatt, mtu, status);
        }
    }
}
