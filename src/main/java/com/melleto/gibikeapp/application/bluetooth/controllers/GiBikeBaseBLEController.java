/*
 * Stores the device and context for the BLE controllers built on it. When controllerSubscription
 * is true, the constructor passes the new controller to device.setControllerSubscribed. Subclasses
 * receive GATT events by overriding BluetoothGattCallback methods.
 */
package com.melleto.gibikeapp.application.bluetooth.controllers;

import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeDevice;

public class GiBikeBaseBLEController extends BluetoothGattCallback {

    protected Context context;
    protected GiBikeDevice device;

    public GiBikeBaseBLEController(GiBikeDevice device, Context context, boolean controllerSubscription) {
        this.device = device;
        this.context = context;
        if (controllerSubscription) {
            device.setControllerSubscribed(this);
        }
    }

}
