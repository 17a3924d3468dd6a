/*
 * Runs a Bluetooth LE scan limited to the bike service UUID, keeps results that pass an
 * address-suffix check and a name and mode check, and reports them through GiBikeScanListener. A
 * Handler re-runs checkStopScan every SCAN_ITERATION_TIME_MILLIS; once a device has been
 * collected, or the retry count or timeout runs out, the scan stops and the listener gets the
 * device list or a no-result call. init() then rebuilds the scan objects and clears the shared
 * device list and retry counter. startScan(ScannerSettings) must come first, since filtering and
 * stopping read scannerSettings, and a listener must be set before a check ends the cycle.
 */
package com.melleto.gibikeapp.application.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;

import com.melleto.gibikeapp.application.util.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GiBikesScanner
{
    private static final String TAG = Logger.makeLogTag(GiBikesScanner.class);

    private BluetoothLeScanner bluetoothLeScanner;

    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothManager mBluetoothManager;

    private ScanCallback mScanCallback;

    private ScanSettings settings;

    private List<ScanFilter> filters;

    private ArrayList<BluetoothDevice> devices;

    private ScannerSettings scannerSettings;

    private GiBikeScanListener listener;

    /**
     * Number of stop checks made in the current scan; init() resets it to 0.
     */
    private int AUTO_RETRY_TIMES = 0;

    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that builds the
     * scanner, and checkStopScan runs there.
     */
    private Handler handler = new Handler();

    private Runnable checkStopScanRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            checkStopScan();
        }
    };

    private Context context;

    @Inject
    public GiBikesScanner(Context context)
    {
        this.context = context;
        init();
    }

    public static enum SCAN_MODES
    {
        MY_GIBIKES, ALL_BOOTLOADER_MODE_GIBIKES, ANY
    }

    /**
     * Abandons a scan without notifying the listener: the pending check is removed first so it
     * cannot fire after the stop, and init() then clears the collected devices.
     */
    public void cancel()
    {
        handler.removeCallbacks(checkStopScanRunnable);
        stopScan();
        init();
    }

    private void checkStopScan()
    {
        Logger.LOGI(TAG, "checkStopScan()");
        // Any device collected since the last check ends the cycle at once.
        if (devices.isEmpty())
        {
            // Elapsed time is taken before the increment, so check n (counting from 0) counts n
            // iterations. A zero timeout stops after MAX_AUTO_RETRY_TIMES checks; a non-zero
            // timeout ignores that cap. E.g. with a timeout of three iteration times, checks at 0,
            // 1 and 2 iterations reschedule and the fourth reports no bikes.
            int timeElapsedMillis = AUTO_RETRY_TIMES * BLEDelayTimesConstants.SCAN_ITERATION_TIME_MILLIS;
            AUTO_RETRY_TIMES++;
            if ((AUTO_RETRY_TIMES < BLEDelayTimesConstants.MAX_AUTO_RETRY_TIMES && scannerSettings.getScanTimeoutMillis() == 0) || timeElapsedMillis < scannerSettings.getScanTimeoutMillis())
            {
                handler.postDelayed(checkStopScanRunnable, BLEDelayTimesConstants.SCAN_ITERATION_TIME_MILLIS);
            }
            else
            {
                // Stopping must come before init(), because init() replaces mScanCallback and the
                // running scan can only be stopped with the callback it was started with.
                stopScan();
                listener.onNoGibikesFound();
                init();
            }
        }
        else
        {
            stopScan();
            // The listener receives this list instance; init() then assigns a fresh list, so later
            // scans do not alter what was handed over.
            listener.onGiBikesFound(devices);
            init();
        }
    }

    /**
     * Rebuilds the scan state from the system Bluetooth service: empties the device list, zeroes
     * the retry counter and, when an adapter exists, creates a new scanner reference,
     * balanced-mode settings, a bike service filter and a new callback. getBluetoothLeScanner()
     * returns null while Bluetooth is off, so bluetoothLeScanner may stay null.
     */
    private void init()
    {
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        devices = new ArrayList<BluetoothDevice>();
        AUTO_RETRY_TIMES = 0;
        if (mBluetoothAdapter != null)
        {
            bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
            filters = new ArrayList<ScanFilter>();
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(GiBikeBLEConstants.GIBIKE_SERVICE_UUID)).build());
            mScanCallback = new ScanCallback()
            {
                @Override
                public void onScanResult(int callbackType, ScanResult result)
                {
                    // Results reach onGiBikeFound only on API level 21 and up; batch results and
                    // scan failures are ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        onGiBikeFound(result.getDevice());
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results)
                {
                }

                @Override
                public void onScanFailed(int errorCode)
                {
                }
            };
        }
    }

    public void setListener(GiBikeScanListener listener)
    {
        this.listener = listener;
    }

    private void onGiBikeFound(@NonNull BluetoothDevice bluetoothDevice)
    {
        Logger.LOGI(TAG, "onGiBikeFound()");
        if (bluetoothDevice == null)
        {
            Logger.LOGI(TAG, "Scan callback - gibikeDevice is null");
        }
        else
        {
            // Address filtering applies only when the list is non-empty and its first entry is
            // non-null; otherwise every device passes this step.
            String[] addressList = scannerSettings.getGibikeAddressList();

            if (addressList != null && addressList.length > 0 && addressList[0] != null)
            {
                boolean okAddress = false;
                // Compare the last four hex digits of the MAC address
                String scannedAddress = bluetoothDevice.getAddress().replace(":", "").substring(8,12);
                // E.g. AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and is matched on EEFF, ignoring
                // case; null entries are skipped.
                for (final String address : addressList)
                {
                    if (address == null) {
                        continue;
                    }
                    if (address.equalsIgnoreCase(scannedAddress))
                    {
                        okAddress = true;
                        break;
                    }
                }
                if (!okAddress)
                {
                    Logger.LOGI(TAG, scannedAddress + " is NOT one of our bikes");
                    return;
                }
                Logger.LOGI(TAG, scannedAddress + " is our bike");
            }

            String name = bluetoothDevice.getName();
            // Outside ANY mode the name must be six characters starting with BL or FU; the last
            // four characters only build a display name for logging.
            if (scannerSettings.scanMode != SCAN_MODES.ANY)
            {
                if (name == null || name.length() != 6 ||
                        !(name.startsWith("BL") || name.startsWith("FU")))
                {
                    Logger.LOGI(TAG, "Invalid device name. (" + name + ") Using default");
                    return;
                }
                else
                {
                    String address = name.substring(2, 6);
                    String mode = name.substring(0, 2);
                    name = "Gi Fly " + address;
                    // A bootloader-mode scan rejects FU names and a MY_GIBIKES scan rejects BL
                    // names, e.g. FU1A2B is kept only in MY_GIBIKES mode and BL1A2B only in
                    // bootloader mode.
                    if ((scannerSettings.getScanMode() == SCAN_MODES.ALL_BOOTLOADER_MODE_GIBIKES && mode.equalsIgnoreCase("FU"))
                            || (scannerSettings.getScanMode() == SCAN_MODES.MY_GIBIKES && mode.equalsIgnoreCase("BL")))
                    {
                        Logger.LOGI(TAG, "Device in different mode than scanned.");
                        Logger.LOGI(TAG, "Device: " + name);
                        Logger.LOGI(TAG, "Device Mode: " + mode);
                        return;
                    }
                }
            }
            // Deduplicates by address, since the same device can arrive in several scan results.
            if (!isInDeviceList(bluetoothDevice))
            {
                devices.add(bluetoothDevice);
            }
        }
    }

    /**
     * Linear search comparing address strings exactly.
     */
    private boolean isInDeviceList(BluetoothDevice bd)
    {
        for (int i = 0; i < devices.size(); i++)
        {
            if (devices.get(i).getAddress().equals(bd.getAddress()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True once init() obtained a BluetoothManager; it says nothing about whether the adapter is
     * on.
     */
    public boolean ready()
    {
        return mBluetoothManager != null;
    }

    public void startScan(ScannerSettings scannerSettings)
    {
        Logger.LOGI(TAG, "startScan() with settings");
        this.scannerSettings = scannerSettings;
        startScan();
    }

    private void startScan()
    {
        Logger.LOGI(TAG, "startScan()");

        // Cancels a pending check and stops the earlier scan with its own callback before init()
        // swaps in a new one, so a restart does not leave the previous scan running.
        handler.removeCallbacks(checkStopScanRunnable);
        if (bluetoothLeScanner != null && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            bluetoothLeScanner.stopScan(mScanCallback);
        }

        init();

        if (mBluetoothAdapter == null)
        {
            Logger.LOGI(TAG, "startScan() - Bluetooth off?");
        }
        else
        {
            Logger.LOGI(TAG, "SCANNER MODE: ");
            if (scannerSettings.getGibikeAddressList() != null && scannerSettings.getGibikeAddressList().length > 0) {
                Logger.LOGI(TAG, "Specific Gi Fly with address: " + scannerSettings.getDeviceAddressListString());
            }
            if (scannerSettings.getScanMode() == SCAN_MODES.ALL_BOOTLOADER_MODE_GIBIKES) {
                Logger.LOGI(TAG, "MODE: Bootloader Mode GiBikes");
            } else if(scannerSettings.getScanMode() == SCAN_MODES.MY_GIBIKES) {
                Logger.LOGI(TAG, "MODE: My GiBikes");
            }

            if (bluetoothLeScanner == null) {
                init();
            }
            // If the scanner reference is still null the scan is not started and no check is
            // posted, so the listener is not called for this request.
            if (bluetoothLeScanner == null) {
                Logger.LOGI(TAG, "startScan() - Bluetooth off?");
                return;
            }
            bluetoothLeScanner.startScan(filters, settings, mScanCallback);

            // The first stop check comes one iteration after the scan starts.
            handler.postDelayed(checkStopScanRunnable, BLEDelayTimesConstants.SCAN_ITERATION_TIME_MILLIS);
        }
    }

    private void stopScan()
    {
        Logger.LOGI(TAG, "stopScan()");
        // With Bluetooth off no stop call is made and the settings are left as they are.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
        {
            Logger.LOGI(TAG, "stopScan() - Bluetooth off?");
        }
        else
        {
            // Mutates the caller's ScannerSettings back to MY_GIBIKES, no address list and a zero
            // timeout.
            scannerSettings.reset();
            if (bluetoothLeScanner == null) {
                init();
            }
            bluetoothLeScanner.stopScan(mScanCallback);
        }

    }

    /**
     * Inner non-static class, so instances are created through a scanner, as scanner.new
     * ScannerSettings(...). A scanTimeoutMillis of 0 selects the retry-count limit in
     * checkStopScan.
     */
    public class ScannerSettings
    {
        private SCAN_MODES scanMode;

        private String[] gibikeAddressList;

        private int scanTimeoutMillis;

        public ScannerSettings(SCAN_MODES scanMode, String[] gibikeAddressList, int scanTimeoutMillis)
        {
            this.scanMode = scanMode;
            this.gibikeAddressList = gibikeAddressList;
            this.scanTimeoutMillis = scanTimeoutMillis;
        }

        public int getScanTimeoutMillis()
        {
            return scanTimeoutMillis;
        }

        public void setScanTimeoutMillis(int scanTimeoutMillis)
        {
            this.scanTimeoutMillis = scanTimeoutMillis;
        }

        public SCAN_MODES getScanMode()
        {
            return scanMode;
        }

        public void setScanMode(SCAN_MODES scanMode)
        {
            this.scanMode = scanMode;
        }

        public String[] getGibikeAddressList()
        {
            return gibikeAddressList;
        }

        /**
         * Joins addresses for logging, e.g. EEFF and 1234 give " -- EEFF -- 1234"; a null or empty
         * list gives an empty string.
         */
        public String getDeviceAddressListString(){
            String listOfMyBikes = "";
            if(gibikeAddressList != null && gibikeAddressList.length > 0){
                for(String bike : gibikeAddressList){
                    listOfMyBikes += " -- " + bike;
                }
            }
            return listOfMyBikes;
        }

        public void setGibikeAddressList(String[] macAddresses)
        {
            this.gibikeAddressList = macAddresses;
        }

        public void reset()
        {
            this.scanMode = SCAN_MODES.MY_GIBIKES;
            this.gibikeAddressList = null;
            this.scanTimeoutMillis = 0;
        }
    }

    /**
     * Each cycle that checkStopScan ends calls exactly one of these; cancel() calls neither.
     */
    public interface GiBikeScanListener
    {
        void onGiBikesFound(ArrayList<BluetoothDevice> devices);

        void onNoGibikesFound();
    }
}
