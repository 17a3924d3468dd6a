/*
 * Builds a single frame that writes a serial number to the device, and recognizes the device's
 * reply that echoes it back. The frame is a 0x00 byte followed by the serial's hex digits as
 * bytes, then a CRC, all passed through the escaping helper, with 0x04 added at the end. The same
 * frame is rebuilt on each provideCommand call.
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
import java.util.Arrays;

import static com.melleto.gibikeapp.application.util.Logger.LOGE;
import static com.melleto.gibikeapp.application.util.Logger.LOGI;

public class FirmwareWriteSerialProcessHandler implements FirmwareProcessHandler {

    private String serial;
    private FirmwareWriteSerialHandlerListener listener;
    private String TAG = Logger.makeLogTag(FirmwareWriteSerialProcessHandler.class);

    public FirmwareWriteSerialProcessHandler(FirmwareWriteSerialHandlerListener listener, String serial) {
        this.serial = serial;
        this.listener = listener;
    }

    @Override
    public byte[] provideCommand() {
        LOGI(TAG, "provideCommands()");
        byte[] readCommand;
        byte[] header = new byte[]{0x00};
        byte[] etx = new byte[]{0x04};
        ByteArrayOutputStream dataToSend = new ByteArrayOutputStream();
        byte[] serialBytes = Utils.hexStringToByteArray(serial);
        try {
            dataToSend.write(header);
            dataToSend.write(serialBytes);
            // The CRC covers the header and serial bytes. It goes through
            // GiBikeFirmwareHelper.swap and is then written as two big-endian bytes.
            short crc = (short) GiBikeFirmwareHelper.crc(dataToSend.toByteArray());
            crc = GiBikeFirmwareHelper.swap(crc);
            dataToSend.write(ByteBuffer.allocate(2).putShort(crc).array());
            dataToSend = GiBikeFirmwareHelper.addScapeCharacters(dataToSend);
            dataToSend.write(etx);
        } catch (IOException e) {
            // On a write failure the listener is told, but the bytes gathered so far are still
            // returned below.
            listener.onWriteSerialFail();
            LOGE(TAG, "readBootloader", e);
        }
        readCommand = dataToSend.toByteArray();
        return readCommand;
    }

    @Override
    public void handleResponse(byte[] response) {
        if(response.length == 0){
            return;
        }
        // Takes bytes 1 to 10 inclusive; Arrays.copyOfRange pads with zeros when the response is
        // shorter than 11 bytes. These are compared as hex, ignoring case, with the serial that
        // was sent, and a first byte of 0x00 is also required.
        byte[] serialValue = Arrays.copyOfRange(response, 1,11);
        boolean isResponseToCommand = response[0] == 0x00 && Utils.bytesToHex(serialValue).equalsIgnoreCase(serial);
        LOGI(TAG, "Is response to command: " + isResponseToCommand);
        if(isResponseToCommand)
        {
            listener.onWriteSerialSuccess();
        }
    }

    @Override
    public int getDelayTime() {
        return BLEDelayTimesConstants.WRITE_SERIAL_SEND_DATA_DELAY;
    }

    public interface FirmwareWriteSerialHandlerListener {
        void onWriteSerialSuccess();
        void onWriteSerialFail();
    }
}
