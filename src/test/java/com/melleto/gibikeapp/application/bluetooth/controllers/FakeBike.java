package com.melleto.gibikeapp.application.bluetooth.controllers;

import static com.melleto.gibikeapp.application.bluetooth.utils.GiBikeBLEConstants.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Test-side stand-in for the bike, which is outside the app: it advertises the bike service and, once
 * the app connects, answers over Robolectric's shadow GATT. In bootloader mode it speaks the bootloader
 * protocol: a 0x0F handshake on TRANSMISSION is answered 0x0F on CRC; a frame (0x05-escaped, 0x04
 * ended, CRC-16 0x1021 low byte first) is checked and answered: serial 00 (echo), erase 03 (03 00),
 * data 04 (05 04 04), validate 02 (each block's CRC, low byte first, in notifications of 18 bytes,
 * 0x04 after the last); UUID 08 needs no answer. In user mode it holds MAIN, BATTERY, SERIAL and UUID,
 * and the bootloader command 9F 18 1C 1E on SERIAL makes it restart in bootloader mode.
 */
final class FakeBike extends BluetoothGattCallback {

    final String address;
    final String suffix;
    final BluetoothDevice device;
    boolean bootloader;
    byte[] uuid = new byte[16];
    final byte[] memory = new byte[0x20000];
    /** What the bootloader was told, one entry a frame: "serial <hex>", "erase", "data <addr> <n>", ... */
    final List<String> received = new ArrayList<>();

    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic crc;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private boolean escape;
    private boolean busy;
    /** An address the bootloader stores wrong the first time it is written (-1: none). */
    int storeWrongOnce = -1;
    /** How many times in a row each frame goes unanswered before the bike answers it (a poor radio link). */
    int missedAnswersPerFrame;
    private final java.util.Map<String, Integer> missed = new java.util.HashMap<>();

    FakeBike(String address, boolean bootloader) {
        this.address = address;
        this.suffix = address.replace(":", "").substring(8);
        this.bootloader = bootloader;
        Arrays.fill(memory, (byte) 0xFF);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        advertise();
    }

    /** Advertises the bike service under the name of its mode ("BL" + suffix or "FU" + suffix). */
    void advertise() {
        String name = (bootloader ? "BL" : "FU") + suffix;
        shadowOf(device).setName(name);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(2);
        ad.write(1);
        ad.write(6);
        ad.write(17);
        ad.write(7);
        byte[] service = uuidBytes(GIBIKE_SERVICE_UUID);
        for (int i = 15; i >= 0; i--) {
            ad.write(service[i]);
        }
        ad.write(name.length() + 1);
        ad.write(9);
        ad.write(name.getBytes(StandardCharsets.US_ASCII), 0, name.length());
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), -50, 0);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        shadow.addDiscoverableService(service());
        radio.post(() -> shadow.notifyConnection(address));
    }

    private BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(GIBIKE_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        if (bootloader) {
            crc = characteristic(service, CRC_UUID_CHARACTERISTIC, new byte[0]);
            characteristic(service, TRANSMISSION_UUID_CHARACTERISTIC, new byte[0]);
        } else {
            characteristic(service, MAIN_CHARACTERISTIC_UUID, new byte[]{0x01});
            characteristic(service, BATTERY_MOVEMENT_CHARACTERISTIC_UUID, new byte[]{80, 0});
            characteristic(service, SERIAL_UUID_CHARACTERISTIC, new byte[0]);
            characteristic(service, UUID_USER_MODE_UUID_CHARACTERISTIC, uuid.clone());
        }
        return service;
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID id, byte[] value) {
        int properties = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, properties, permissions);
        c.addDescriptor(new BluetoothGattDescriptor(CONFIG_DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE));
        c.setValue(value);
        service.addCharacteristic(c);
        return c;
    }

    // The shadow GATT calls back at once, inside the app's call; a real stack calls back later, and
    // refuses (no callback) a read or write asked for while another one is pending. So do these.

    private void later(Runnable callback) {
        radio.post(callback);
    }

    private void operation(Runnable callback) {
        if (busy) {
            return;
        }
        busy = true;
        radio.post(() -> {
            busy = false;
            callback.run();
        });
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        later(() -> app.onConnectionStateChange(g, status, newState));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        later(() -> app.onServicesDiscovered(g, status));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        operation(() -> app.onDescriptorWrite(g, descriptor, status));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        operation(() -> app.onCharacteristicRead(g, c, status));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        byte[] value = c.getValue().clone();
        if (c.getUuid().equals(TRANSMISSION_UUID_CHARACTERISTIC)) {
            hear(value);
        } else if (c.getUuid().equals(SERIAL_UUID_CHARACTERISTIC)
                && Arrays.equals(value, new byte[]{(byte) 0x9F, 0x18, 0x1C, 0x1E})) {
            received.add("switch to bootloader");
            radio.postDelayed(this::restartInBootloader, 2000);
        }
        operation(() -> app.onCharacteristicWrite(g, c, status));
    }

    private void restartInBootloader() {
        if (gatt != null && shadowOf(gatt).isConnected()) {
            shadowOf(gatt).notifyDisconnection(address);
        }
        bootloader = true;
        advertise();
    }

    private void hear(byte[] bytes) {
        for (byte b : bytes) {
            if (escape) {
                frame.write(b);
                escape = false;
            } else if (b == 0x0F) {
                frame.reset();
                answer(new byte[]{0x0F});
            } else if (b == 0x05) {
                escape = true;
            } else if (b == 0x04) {
                command(frame.toByteArray());
                frame.reset();
            } else {
                frame.write(b);
            }
        }
    }

    private void command(byte[] f) {
        int n = f.length - 2;
        int crc16 = crc16(f, 0, n);
        if (n < 1 || (f[n] & 0xFF) != (crc16 & 0xFF) || (f[n + 1] & 0xFF) != crc16 >> 8) {
            received.add("bad frame");
            return;
        }
        String key = hex(f);
        int misses = missed.containsKey(key) ? missed.get(key) : 0;
        if (f[0] != 0x08 && misses < missedAnswersPerFrame) { // UUID frames get no answer anyway
            missed.put(key, misses + 1);
            return;
        }
        int address = n >= 4 ? (f[1] & 0xFF) | (f[2] & 0xFF) << 8 | (f[3] & 0xFF) << 16 : 0;
        switch (f[0]) {
            case 0x00:
                received.add("serial " + hex(Arrays.copyOfRange(f, 1, n)));
                answer(Arrays.copyOf(f, n));
                break;
            case 0x03:
                received.add("erase");
                Arrays.fill(memory, (byte) 0xFF);
                answer(new byte[]{0x03, 0x00});
                break;
            case 0x04: {
                int blocks = f[5] & 0xFF;
                received.add("data " + Integer.toHexString(address) + " " + blocks);
                System.arraycopy(f, 6, memory, address, blocks * 64);
                if (storeWrongOnce >= address && storeWrongOnce < address + blocks * 64) {
                    memory[storeWrongOnce] ^= 0x01;
                    storeWrongOnce = -1;
                }
                answer(new byte[]{0x05, 0x04, 0x04});
                break;
            }
            case 0x02: {
                int blocks = (f[5] & 0xFF) | (f[6] & 0xFF) << 8;
                received.add("validate " + Integer.toHexString(address) + " " + blocks);
                byte[] crcs = new byte[blocks * 2];
                for (int i = 0; i < blocks; i++) {
                    int c = crc16(memory, address + i * 64, 64);
                    crcs[2 * i] = (byte) c;
                    crcs[2 * i + 1] = (byte) (c >> 8);
                }
                for (int off = 0; off < crcs.length; off += 18) {
                    ByteArrayOutputStream piece = new ByteArrayOutputStream();
                    for (int i = off; i < Math.min(off + 18, crcs.length); i++) {
                        if (crcs[i] == 0x04 || crcs[i] == 0x05 || crcs[i] == 0x0F) {
                            piece.write(0x05);
                        }
                        piece.write(crcs[i]);
                    }
                    if (off + 18 >= crcs.length) {
                        piece.write(0x04);
                    }
                    answer(piece.toByteArray());
                }
                break;
            }
            case 0x08:
                uuid = Arrays.copyOfRange(f, 1, n);
                received.add("uuid " + hex(uuid));
                break;
            default:
                received.add("unknown " + hex(f));
        }
    }

    private void answer(byte[] value) {
        radio.post(() -> {
            crc.setValue(value);
            app.onCharacteristicChanged(gatt, crc);
        });
    }

    static int crc16(byte[] bytes, int from, int length) {
        int c = 0;
        for (int i = from; i < from + length; i++) {
            c ^= (bytes[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                c = (c & 0x8000) != 0 ? (c << 1) ^ 0x1021 : c << 1;
            }
        }
        return c & 0xFFFF;
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02X", b & 0xFF));
        }
        return s.toString();
    }

    private static byte[] uuidBytes(UUID id) {
        return java.nio.ByteBuffer.allocate(16).putLong(id.getMostSignificantBits())
                .putLong(id.getLeastSignificantBits()).array();
    }
}
