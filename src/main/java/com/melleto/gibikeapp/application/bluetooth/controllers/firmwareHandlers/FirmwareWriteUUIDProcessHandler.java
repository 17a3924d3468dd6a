/*
 * Builds the frame that writes a 128-bit UUID to a device. It uses the UUID saved in the device's
 * connection settings when there is one, and otherwise creates a random one and keeps it so
 * callers can read it back. The frame is a 0x08 byte, the 16 UUID bytes, and a CRC, all escaped,
 * with 0x04 added at the end.
 */
package com.melleto.gibikeapp.application.bluetooth.controllers.firmwareHandlers;

import com.melleto.gibikeapp.application.bluetooth.interfaces.FirmwareProcessHandler;
import com.melleto.gibikeapp.application.bluetooth.utils.BLEDelayTimesConstants;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeDevice;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeFirmwareHelper;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.UUID;

import static com.melleto.gibikeapp.application.util.Logger.LOGE;
import static com.melleto.gibikeapp.application.util.Logger.LOGI;

public class FirmwareWriteUUIDProcessHandler implements FirmwareProcessHandler {

    private byte[] writeUUIDCommand;
    private GiBikeDevice device;
    private String uuidString;
    private String TAG = Logger.makeLogTag(FirmwareWriteUUIDProcessHandler.class);
    private FirmwareWriteUUIDControllerListener listener;

    public FirmwareWriteUUIDProcessHandler(GiBikeDevice device, FirmwareWriteUUIDControllerListener listener) {
        this.listener = listener;
        this.device = device;
        // Read once at construction. Until provideCommand runs, getUuidString returns this
        // settings value, which may be null or empty.
        this.uuidString = device.getDeviceConnectionSettings().getUUID();
    }

    @Override
    public byte[] provideCommand() {

        LOGI(TAG, "buildWriteUUIDCommand()");
        byte[] header = new byte[]{0x08};
        byte[] etx = new byte[]{0x04};
        ByteArrayOutputStream dataToSend = new ByteArrayOutputStream();
        UUID uuid;
        if (uuidString != null && !uuidString.isEmpty()) {
            // A stored value without dashes is split 8-4-4-4-rest before parsing. For example,
            // 0123456789ABCDEF0123456789ABCDEF becomes 01234567-89AB-CDEF-0123-456789ABCDEF. If
            // the pattern does not match, the string is left unchanged and UUID.fromString rejects
            // it with IllegalArgumentException.
            if (!uuidString.contains("-")) {
                String refactoredUUID = uuidString.replaceFirst(
                        "([0-9a-fA-F]{8})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]+)",
                        "$1-$2-$3-$4-$5");
                uuid = UUID.fromString(refactoredUUID);
            } else {
                uuid = UUID.fromString(uuidString);
            }
            LOGI(TAG, "re use uuid: " + uuidString);
        } else {
            LOGI(TAG, "create new UUID");
            // The new value is stored as 32 upper-case hex digits without dashes. Later
            // provideCommand calls therefore reuse the same UUID instead of creating another.
            uuid = UUID.randomUUID();
            uuidString = uuid.toString().replace("-", "").toUpperCase();
        }
        long lsb = uuid.getLeastSignificantBits();
        long msb = uuid.getMostSignificantBits();
        // The 16 bytes are the most significant half followed by the least significant half, each
        // big-endian, so they follow the UUID's printed hex order.
        byte[] uuidData = ByteBuffer.allocate(16).putLong(msb).putLong(lsb).array();
        try {
            dataToSend.write(header);
            dataToSend.write(uuidData);
            short crc = (short) GiBikeFirmwareHelper.crc(dataToSend.toByteArray());
            crc = GiBikeFirmwareHelper.swap(crc);
            dataToSend.write(ByteBuffer.allocate(2).putShort(crc).array());
            dataToSend = GiBikeFirmwareHelper.addScapeCharacters(dataToSend);
            // The terminator is added after escaping, so it does not pass through
            // addScapeCharacters.
            dataToSend.write(etx);
        } catch (IOException e) {
            listener.onWriteUUIDFail();
            LOGE(TAG, "build UUID", e);
        }
        writeUUIDCommand = dataToSend.toByteArray();
        LOGI(TAG, "Command created: " + Utils.bytesToHex(writeUUIDCommand));

        return writeUUIDCommand;
    }

    @Override
    public void handleResponse(byte[] response) {

    }

    /**
     * After provideCommand, this returns the UUID actually sent, including a newly generated one,
     * in dash-free form.
     */
    public String getUuidString() {
        return uuidString;
    }

    @Override
    public int getDelayTime() {
        return BLEDelayTimesConstants.WRITE_UUID_SEND_DATA_DELAY;
    }

    public interface FirmwareWriteUUIDControllerListener {
        void onWriteUUIDSuccess(GiBikeDevice device);

        void onWriteUUIDFail();

        void onDisconnectEvent();
    }
}
