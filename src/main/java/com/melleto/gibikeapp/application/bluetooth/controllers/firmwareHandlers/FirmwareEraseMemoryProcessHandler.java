/*
 * Builds the single command that asks the bike to erase flash, and recognises its reply. The frame
 * is the 0x03 header, a three-byte address, a reserved zero byte, a page count of 123, a two-byte
 * CRC over those six bytes and a closing 0x04, nine bytes in all. A reply of at least two bytes
 * starting with 0x03 triggers onMemoryErasedSuccess; any other reply triggers nothing.
 */
package com.melleto.gibikeapp.application.bluetooth.controllers.firmwareHandlers;

import com.melleto.gibikeapp.application.bluetooth.interfaces.FirmwareProcessHandler;
import com.melleto.gibikeapp.application.bluetooth.utils.BLEDelayTimesConstants;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeFirmwareHelper;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FirmwareEraseMemoryProcessHandler implements FirmwareProcessHandler {
    private String TAG = Logger.makeLogTag(FirmwareEraseMemoryProcessHandler.class);
    private FirmwareEraseMemoryHandlerListener listener;

    public interface FirmwareEraseMemoryHandlerListener{
        void onMemoryErasedSuccess();
        void onMemoryErasedFail();
    }

    public FirmwareEraseMemoryProcessHandler(FirmwareEraseMemoryHandlerListener listener) {
        this.listener = listener;
    }

    @Override
    public byte[] provideCommand() {
        // The address bytes are already laid out least significant first, as the log line says, so
        // they are written as they are.
        byte[] address = new byte[]{0x00, 0x0C, 0x00};
        byte[] blocks = new byte[]{0x00};
        // 123 fits in a signed byte, so it is stored without wrapping.
        final byte totalPages = 123;
        Logger.LOGI(TAG, String.format("total pages: %s", totalPages));
        Logger.LOGI(TAG, String.format("address to erase (little indian order): %s", Utils.toHex(address)));
        byte[] header = new byte[]{0x03};
        byte[] reserved = blocks;
        // The buffer holds one byte, so the little-endian order set after the put has no effect on
        // it.
        byte[] page = ByteBuffer.allocate(1).put(totalPages).order(ByteOrder.LITTLE_ENDIAN).array();
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            byteStream.write(header);
            byteStream.write(address);
            byteStream.write(reserved);
            byteStream.write(page);
            // The CRC covers the first six bytes (header, address, reserved byte and page count)
            // and is cut to its low 16 bits.
            short val = (short) GiBikeFirmwareHelper.crc(byteStream.toByteArray());
            short swap = GiBikeFirmwareHelper.swap(val);
            // The result of swap is written big-endian, ByteBuffer's default order, and then 0x04
            // ends the frame.
            byteStream.write(ByteBuffer.allocate(2).putShort(swap).array()); // CRC
            byteStream.write(0x04); //EOT
        } catch (IOException e) {
            Logger.LOGE(TAG, "executeEraseFlashMemoryProcess", e);
            listener.onMemoryErasedFail();
        }
        return byteStream.toByteArray();
    }

    @Override
    public void handleResponse(byte[] value) {
        // Only the first byte is matched against the command header, and the reply must be longer
        // than one byte.
        boolean isResponse = value.length > 1 && value[0] == 0x03;
        Logger.LOGI(TAG, "Is response to command: " + isResponse);
        //TODO rework this is really bad
        if(isResponse) listener.onMemoryErasedSuccess();
    }

    @Override
    public int getDelayTime() {
        return BLEDelayTimesConstants.ERASE_MEMORY_SEND_DATA_DELAY;
    }
}
