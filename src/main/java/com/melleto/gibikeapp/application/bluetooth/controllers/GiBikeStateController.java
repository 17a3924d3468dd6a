/*
 * Keeps the app in step with the bike's main state and battery reports over BLE GATT.
 * connectToActivatedGiBike stores the listener and asks for a read of the main characteristic. The
 * read, write and change callbacks then route by UUID: main-characteristic values become a
 * MainMessage and battery notifications become a BatteryMessage, and each is handed to the
 * listener. When the bike returns an empty main value, a state is rebuilt from saved preferences
 * or defaults and written back to the device. Disconnected and disconnecting states reach the
 * listener as onDisconnectEvent.
 */
package com.melleto.gibikeapp.application.bluetooth.controllers;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;

import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeBLEConstants;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeDevice;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.PreferenceUtil;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.entities.transactionEntities.BatteryMessage;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;

import java.math.BigInteger;
import java.util.LinkedList;

public class GiBikeStateController extends GiBikeBaseBLEController {

    private String TAG = Logger.makeLogTag(GiBikeStateController.class);
    /**
     * Holds each distinct battery reading once, in arrival order; the contains check relies on
     * BatteryMessage equality and scans the whole list.
     */
    private final LinkedList<BatteryMessage> batteryMessagesList = new LinkedList<>();

    /**
     * Stays null until connectToActivatedGiBike runs; every callback checks it, so events that
     * arrive earlier are dropped.
     */
    private GiBikeStateControllerListener listener;

    public interface GiBikeStateControllerListener {
        void onMainMessageChange(MainMessage mainMessage);

        void onBatteryMessageChange(BatteryMessage batteryMessage);

        void onDisconnectEvent();
    }

    public GiBikeStateController(Context context, GiBikeDevice device) {
        super(device, context, true);
    }

    /**
     * The listener is stored before the read is requested so the read callback can deliver its
     * result.
     */
    public void connectToActivatedGiBike(GiBikeStateControllerListener listener) {
        this.listener = listener;
        this.device.readCharacteristic(this.device.getMainCharacteristic());
    }

    private void readMainCharacteristic(BluetoothGattCharacteristic characteristic){
        Logger.LOGI(TAG, "readMainCharacteristic()");
        byte[] rawValue = characteristic.getValue();
        MainMessage msg;
        String hexValue = Utils.bytesToHex(rawValue);
        // An empty hex string means the bike sent no bytes, so the last saved state, or an all-off
        // state with TYPE_0 assistance, is used in its place.
        if(hexValue.isEmpty()){
            SharedPreferences prefs = PreferenceUtil.getSharedPreferences(context);
            // The lights key serves as the marker that a state was saved; the other keys fall back
            // to false and to assistance value 0 if absent.
            if(prefs.contains("KEY_LAST_BIKE_STATE_LIGHTS")){
                Logger.LOGI(TAG, "There's a MainMessage stored in preferences. Using stored values");
                MainMessage.Assistance assistance = MainMessage.Assistance.getAssistanceFromValue(prefs.getInt("KEY_LAST_BIKE_STATE_ASSISTANCE_LEVEL", 0));
                msg = new MainMessage(prefs.getBoolean("KEY_LAST_BIKE_STATE_LOCK", false),
                        prefs.getBoolean("KEY_LAST_BIKE_STATE_LIGHTS", false),
                        prefs.getBoolean("KEY_LAST_BIKE_STATE_AUTOLOCK", false),
                        assistance);
            }else{
                Logger.LOGI(TAG, "There's no MainMessage stored in preferences. Creating default MainMessage");
                msg = new MainMessage(false, false, false, MainMessage.Assistance.TYPE_0);
            }
            // Writing the fallback pushes it to the bike; when the write callback arrives, the
            // characteristic is parsed and reported again.
            writeMainMessage(msg);
        }else{
            // Non-empty values are looked up by their hex text; the lookup may give null, which
            // the logging line below allows for.
            msg = GiBikeBLEConstants.getInstance().getCharacteristic(hexValue);
        }
        if(msg != null) Logger.LOGI(TAG, "read main characteristic: " + msg.toString());
        // The listener is called even when msg is null.
        if(this.listener != null) this.listener.onMainMessageChange(msg);
    }

    private void readBatteryCharacteristic(BluetoothGattCharacteristic characteristic){
        // Byte 0 is the remaining charge and byte 1 the charging flag, both read as signed 8-bit,
        // so bytes above 0x7F come out negative. Bytes 0x50 0x01 give 80 and charging; a flag byte
        // of 2 counts as not charging, since only 1 means true.
        int remainingBattery = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0);
        int isCharging = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 1);
        BatteryMessage batteryMessage = new BatteryMessage(isCharging == 1, remainingBattery);
        if(!batteryMessagesList.contains(batteryMessage)) batteryMessagesList.add(batteryMessage);
        Logger.LOGI(TAG, "read Battery: " + batteryMessage.toString());
        if(this.listener != null) this.listener.onBatteryMessageChange(batteryMessage);
    }

    /**
     * Turns the message into hex through GiBikeBLEConstants, then into bytes, and writes them only
     * when the GATT is valid and the main characteristic exists; otherwise it logs an error and
     * nothing is sent.
     */
    public void writeMainMessage(MainMessage mainMessage){
        Logger.LOGI(TAG, "write MainMessage " + mainMessage.toString());
        byte[] byteValue;
        String hexValue = GiBikeBLEConstants.getInstance().getHexValue(mainMessage);
        String forPositiveBigNumber = "";
        forPositiveBigNumber = forPositiveBigNumber.concat(hexValue);
        // BigInteger.toByteArray gives the minimal two's-complement form: "0001" becomes the
        // single byte 0x01, and "8001" becomes 0x00 0x80 0x01 because a sign byte is added. The
        // byte count can therefore differ from half the hex length.
        byteValue = new BigInteger(forPositiveBigNumber,16).toByteArray();
        if (device.isValidGatt()) {
            BluetoothGattCharacteristic mainMsgCharacteristic = device.getMainCharacteristic();
            if (mainMsgCharacteristic != null){
                mainMsgCharacteristic.setValue(byteValue);
                device.writeCharacteristic(mainMsgCharacteristic);
            }else{
                //TODO should we notify to the UI?
                Logger.LOGE(TAG, "Characteristic cannot be null ", new NullPointerException("Characteristic is null"));
            }
        }else{
            //TODO should we notify to the UI?
            Logger.LOGE(TAG, "device gatt is not valid ", new NullPointerException("BluetoothGatt is null"));
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        // Both a finished and a pending disconnect are reported; the status code is not looked at.
        if (newState == BluetoothProfile.STATE_DISCONNECTED || newState == BluetoothGatt.STATE_DISCONNECTING) {
            if (this.listener != null) this.listener.onDisconnectEvent();
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only main-characteristic reads are handled, and the status is not checked.
        if (characteristic.getUuid().equals(GiBikeBLEConstants.MAIN_CHARACTERISTIC_UUID)) readMainCharacteristic(characteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications are handled for two characteristics, the main state and the
        // battery/movement one; any other UUID is ignored.
        if (characteristic.getUuid().equals(GiBikeBLEConstants.MAIN_CHARACTERISTIC_UUID)){
            readMainCharacteristic(characteristic);
        }else if(characteristic.getUuid().equals(GiBikeBLEConstants.BATTERY_MOVEMENT_CHARACTERISTIC_UUID)){
            readBatteryCharacteristic(characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Parsing the written characteristic lets the listener see the state that was just sent.
        if (characteristic.getUuid().equals(GiBikeBLEConstants.MAIN_CHARACTERISTIC_UUID)) readMainCharacteristic(characteristic);
    }
}
