/*
 * Gathers the Bluetooth LE identifiers the app works with and a two-way table between short hex
 * codes and MainMessage states. The UUID and command constants are static and read directly. The
 * two lookup maps are filled once by the static initializer when the class loads, and afterwards
 * they are only read through the instance methods. Callers get the single instance from
 * getInstance, then call getCharacteristic to turn a received hex code into a MainMessage, or
 * getHexValue to go the other way.
 */
package com.melleto.gibikeapp.application.bluetooth.utils;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GiBikeBLEConstants {
    private static String TAG = Logger.makeLogTag(GiBikeBLEConstants.class);
    /**
     * The service and characteristic UUIDs below are parsed once at class load. UUID equality
     * compares the numeric value, so these mixed-case literals match the same UUIDs written in
     * lowercase.
     */
    public static final UUID GIBIKE_SERVICE_UUID = UUID.fromString("8FB8DE5D-F5B3-4197-92CF-DDF5BAD2793F");
    public static final UUID UUID_TX_SERVICE = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
    public static final UUID MAIN_CHARACTERISTIC_UUID = UUID.fromString("19AC474B-6B77-4300-B76D-C0203C61D425");
    public static final UUID BATTERY_MOVEMENT_CHARACTERISTIC_UUID = UUID.fromString("099D0F0C-D699-4F2F-B82D-CDAF01AA590D");
    public static final UUID SERIAL_UUID_CHARACTERISTIC = UUID.fromString("D1C05195-7779-484A-A99C-FE197C2EF7A0");
    public static final UUID UUID_USER_MODE_UUID_CHARACTERISTIC = UUID.fromString("083F1ECC-609F-11E5-9D70-FEFF819CDC9F");
    public static final UUID CRC_UUID_CHARACTERISTIC = UUID.fromString("9CB0E27F-422C-49DC-8F80-136933BD2FBF");
    public static final UUID TRANSMISSION_UUID_CHARACTERISTIC = UUID.fromString("FA658607-7E4F-4C4F-B771-3B1DBC6DC786");
    /**
     * Like UUID_TX_SERVICE, this uses the Bluetooth base UUID layout that carries a short assigned
     * number, unlike the full custom 128-bit values above.
     */
    public static final UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final short COMMAND_END_OF_TEXT = 4;

    /**
     * Maps each hex code to its state, with keys matched exactly as strings. Lookups are
     * case-sensitive, so "0a" finds nothing while "0A" does, and any code not listed yields null.
     */
    private static final Map<String, MainMessage> mMainCharacteristics = new HashMap<>();
    /**
     * Reverse table. A lookup with a freshly built MainMessage only hits if MainMessage compares
     * and hashes by value, since HashMap relies on equals and hashCode.
     */
    private static final Map<MainMessage, String> mHexs = new HashMap<>();
    /**
     * Created lazily by getInstance. It carries no state of its own, because both maps are static.
     */
    private static GiBikeBLEConstants sInstance = null;

    static {
        // Each two-digit key is a 5-bit value: bits 0-1 pick the assistance type, 0x04 sets the
        // third flag, 0x08 the second and 0x10 the first. For example, "0D" is 0x0D = 01101 in
        // binary, which gives flags (false, true, true) with TYPE_1. "0000" and "00" both decode
        // to the all-off state.
        mMainCharacteristics.put("0000", new MainMessage(false, false, false, MainMessage.Assistance.TYPE_0));
        mMainCharacteristics.put("00", new MainMessage(false, false, false, MainMessage.Assistance.TYPE_0));
        mMainCharacteristics.put("01", new MainMessage(false, false, false, MainMessage.Assistance.TYPE_1));
        mMainCharacteristics.put("02", new MainMessage(false, false, false, MainMessage.Assistance.TYPE_2));
        mMainCharacteristics.put("03", new MainMessage(false, false, false, MainMessage.Assistance.TYPE_3));
        mMainCharacteristics.put("04", new MainMessage(false, false, true, MainMessage.Assistance.TYPE_0));
        mMainCharacteristics.put("05", new MainMessage(false, false, true, MainMessage.Assistance.TYPE_1));
        mMainCharacteristics.put("06", new MainMessage(false, false, true, MainMessage.Assistance.TYPE_2));
        mMainCharacteristics.put("07", new MainMessage(false, false, true, MainMessage.Assistance.TYPE_3));
        mMainCharacteristics.put("08", new MainMessage(false, true, false, MainMessage.Assistance.TYPE_0));
        mMainCharacteristics.put("09", new MainMessage(false, true, false, MainMessage.Assistance.TYPE_1));
        mMainCharacteristics.put("0A", new MainMessage(false, true, false, MainMessage.Assistance.TYPE_2));
        mMainCharacteristics.put("0B", new MainMessage(false, true, false, MainMessage.Assistance.TYPE_3));
        mMainCharacteristics.put("0C", new MainMessage(false, true, true, MainMessage.Assistance.TYPE_0));
        mMainCharacteristics.put("0D", new MainMessage(false, true, true, MainMessage.Assistance.TYPE_1));
        mMainCharacteristics.put("0E", new MainMessage(false, true, true, MainMessage.Assistance.TYPE_2));
        mMainCharacteristics.put("0F", new MainMessage(false, true, true, MainMessage.Assistance.TYPE_3));
        mMainCharacteristics.put("10", new MainMessage(true, false, false, MainMessage.Assistance.TYPE_0));
        mMainCharacteristics.put("11", new MainMessage(true, false, false, MainMessage.Assistance.TYPE_1));
        mMainCharacteristics.put("12", new MainMessage(true, false, false, MainMessage.Assistance.TYPE_2));
        mMainCharacteristics.put("13", new MainMessage(true, false, false, MainMessage.Assistance.TYPE_3));
        mMainCharacteristics.put("14", new MainMessage(true, false, true, MainMessage.Assistance.TYPE_0));
        mMainCharacteristics.put("15", new MainMessage(true, false, true, MainMessage.Assistance.TYPE_1));
        mMainCharacteristics.put("16", new MainMessage(true, false, true, MainMessage.Assistance.TYPE_2));
        mMainCharacteristics.put("17", new MainMessage(true, false, true, MainMessage.Assistance.TYPE_3));
        mMainCharacteristics.put("18", new MainMessage(true, true, false, MainMessage.Assistance.TYPE_0));
        mMainCharacteristics.put("19", new MainMessage(true, true, false, MainMessage.Assistance.TYPE_1));
        mMainCharacteristics.put("1A", new MainMessage(true, true, false, MainMessage.Assistance.TYPE_2));
        mMainCharacteristics.put("1B", new MainMessage(true, true, false, MainMessage.Assistance.TYPE_3));
        mMainCharacteristics.put("1C", new MainMessage(true, true, true, MainMessage.Assistance.TYPE_0));
        mMainCharacteristics.put("1D", new MainMessage(true, true, true, MainMessage.Assistance.TYPE_1));
        mMainCharacteristics.put("1E", new MainMessage(true, true, true, MainMessage.Assistance.TYPE_2));
        mMainCharacteristics.put("1F", new MainMessage(true, true, true, MainMessage.Assistance.TYPE_3));

        // This direction has one entry per state, so the all-off state, which has two codes above,
        // maps back only to "0000". A round trip starting from "00" therefore returns "0000".
        mHexs.put(new MainMessage(false, false, false, MainMessage.Assistance.TYPE_0), "0000");
        mHexs.put(new MainMessage(false, false, false, MainMessage.Assistance.TYPE_1), "01");
        mHexs.put(new MainMessage(false, false, false, MainMessage.Assistance.TYPE_2), "02");
        mHexs.put(new MainMessage(false, false, false, MainMessage.Assistance.TYPE_3), "03");
        mHexs.put(new MainMessage(false, false, true, MainMessage.Assistance.TYPE_0), "04");
        mHexs.put(new MainMessage(false, false, true, MainMessage.Assistance.TYPE_1), "05");
        mHexs.put(new MainMessage(false, false, true, MainMessage.Assistance.TYPE_2), "06");
        mHexs.put(new MainMessage(false, false, true, MainMessage.Assistance.TYPE_3), "07");
        mHexs.put(new MainMessage(false, true, false, MainMessage.Assistance.TYPE_0), "08");
        mHexs.put(new MainMessage(false, true, false, MainMessage.Assistance.TYPE_1), "09");
        mHexs.put(new MainMessage(false, true, false, MainMessage.Assistance.TYPE_2), "0A");
        mHexs.put(new MainMessage(false, true, false, MainMessage.Assistance.TYPE_3), "0B");
        mHexs.put(new MainMessage(false, true, true, MainMessage.Assistance.TYPE_0), "0C");
        mHexs.put(new MainMessage(false, true, true, MainMessage.Assistance.TYPE_1), "0D");
        mHexs.put(new MainMessage(false, true, true, MainMessage.Assistance.TYPE_2), "0E");
        mHexs.put(new MainMessage(false, true, true, MainMessage.Assistance.TYPE_3), "0F");
        mHexs.put(new MainMessage(true, false, false, MainMessage.Assistance.TYPE_0), "10");
        mHexs.put(new MainMessage(true, false, false, MainMessage.Assistance.TYPE_1), "11");
        mHexs.put(new MainMessage(true, false, false, MainMessage.Assistance.TYPE_2), "12");
        mHexs.put(new MainMessage(true, false, false, MainMessage.Assistance.TYPE_3), "13");
        mHexs.put(new MainMessage(true, false, true, MainMessage.Assistance.TYPE_0), "14");
        mHexs.put(new MainMessage(true, false, true, MainMessage.Assistance.TYPE_1), "15");
        mHexs.put(new MainMessage(true, false, true, MainMessage.Assistance.TYPE_2), "16");
        mHexs.put(new MainMessage(true, false, true, MainMessage.Assistance.TYPE_3), "17");
        mHexs.put(new MainMessage(true, true, false, MainMessage.Assistance.TYPE_0), "18");
        mHexs.put(new MainMessage(true, true, false, MainMessage.Assistance.TYPE_1), "19");
        mHexs.put(new MainMessage(true, true, false, MainMessage.Assistance.TYPE_2), "1A");
        mHexs.put(new MainMessage(true, true, false, MainMessage.Assistance.TYPE_3), "1B");
        mHexs.put(new MainMessage(true, true, true, MainMessage.Assistance.TYPE_0), "1C");
        mHexs.put(new MainMessage(true, true, true, MainMessage.Assistance.TYPE_1), "1D");
        mHexs.put(new MainMessage(true, true, true, MainMessage.Assistance.TYPE_2), "1E");
        mHexs.put(new MainMessage(true, true, true, MainMessage.Assistance.TYPE_3), "1F");
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private GiBikeBLEConstants() {

    }

    /**
     * Returns the shared instance, building it on the first call and reusing it on every later
     * call.
     */
    public static GiBikeBLEConstants getInstance() {
        if (sInstance == null) {
            sInstance = new GiBikeBLEConstants();
        }
        return sInstance;
    }

    /**
     * Returns the MainMessage stored for that exact key, so every caller receives the same object
     * held in the table. An unknown or null code gives null.
     */
    public MainMessage getCharacteristic(String hex) {
        return mMainCharacteristics.get(hex);
    }

    /**
     * Reverse lookup for sending. It builds no code itself but finds the stored string; for
     * example, flags (true, false, true) with TYPE_2 give "16". A state not in the table, or null,
     * gives null.
     */
    public String getHexValue(MainMessage messageObject) {
        return mHexs.get(messageObject);
    }
}
