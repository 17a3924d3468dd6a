/*
 * Provides the byte-level helpers used to talk to the bike firmware over BLE: byte swapping, a
 * 16-bit CRC, handshake recognition, escaping and unescaping of control bytes, and splitting
 * escaped data into write-sized chunks. The methods are static and keep no state. Escaping puts
 * 0x05 before each 0x04, 0x05 or 0x0F. The splitter works on such data and keeps each escape byte
 * in the same chunk as the byte it guards.
 */
package com.melleto.gibikeapp.application.bluetooth.utils;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melleto.gibikeapp.application.util.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class helper for firmware utils functions
 */
public class GiBikeFirmwareHelper
{
    private static final String    TAG                           = Logger.makeLogTag(GiBikeFirmwareHelper.class);

    /**
     * Prefix byte that marks the following byte as literal data; it is itself escaped when it
     * occurs in data.
     */
    public static final byte        COMMAND_ESCAPE_CHARACTER     = 0x05;

    /**
     * Also forms the whole expected handshake reply, see HANDSHAKE_BYTE.
     */
    public static final byte        COMMAND_START_OF_TEXT        = 0x0F;

    /**
     * Base chunk length; splitCommandIntoChunks grows a chunk by one byte when it would otherwise
     * end on an unpaired escape.
     */
    private static final int    DEFAULT_CHUNK_SIZE               = 18;

    private static final byte[]  HANDSHAKE_BYTE                  = { COMMAND_START_OF_TEXT };

    /**
     * Exchanges the two bytes of a 16-bit value, e.g. 0x1234 becomes 0x3412; masking with 0xff
     * keeps sign extension of negative values out of the result.
     */
    public static short swap(short value) {
        int b1 = value & 0xff;
        int b2 = (value >> 8) & 0xff;

        return (short) (b1 << 8 | b2 << 0);
    }

    /**
     * Bitwise CRC-16 with polynomial 0x1021 and a zero start value, fed most significant bit
     * first, with no final XOR. The remainder lives in an int and grows past 16 bits while
     * shifting, so only bit 15 is read as feedback and the 0xffff mask drops the rest. An empty
     * array yields 0.
     */
    public static int crc(byte[] bytes) {
        final int POLYNOMIAL = 0x1021;
        int remainder = 0;

        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            for (int j = 0; j < 8; j++) {
                boolean bit = ((b >> (7 - j) & 1) == 1);
                boolean c15 = ((remainder >> 15 & 1) == 1);
                remainder <<= 1;
                // When the data bit differs from the bit just shifted out of position 15, the
                // polynomial is XORed in.
                if (c15 ^ bit) remainder ^= POLYNOMIAL;
            }
        }

        remainder &= 0xffff;

        return remainder;
    }

    /**
     * True only when the received value is exactly the single byte 0x0F; a longer reply or a null
     * value gives false.
     */
    public static boolean isValidHandshake(final BluetoothGattCharacteristic rxCharacteristic) {
        byte[]  value = rxCharacteristic.getValue();
        boolean valid = Arrays.equals(value, HANDSHAKE_BYTE);
        return valid;
    }

    /**
     * Builds a new stream in which each 0x04, 0x05 or 0x0F is preceded by 0x05, leaving the input
     * stream unchanged; e.g. 01 0F 05 becomes 01 05 0F 05 05.
     */
    public static ByteArrayOutputStream addScapeCharacters(final ByteArrayOutputStream byteStream) {
        byte[] bytes = byteStream.toByteArray();

        ByteArrayOutputStream dataWithControls = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i++)
        {
            if (bytes[i] == (byte) 0x04 || bytes[i] == COMMAND_ESCAPE_CHARACTER || bytes[i] == COMMAND_START_OF_TEXT)
            {
                dataWithControls.write(GiBikeFirmwareHelper.COMMAND_ESCAPE_CHARACTER);
                dataWithControls.write(bytes[i]);
            }
            else
            {
                dataWithControls.write(bytes[i]);
            }
        }

        return dataWithControls;
    }

    /**
     * Reverses addScapeCharacters: an escape byte is dropped and the protected byte after it is
     * kept, e.g. 01 05 0F 05 05 becomes 01 0F 05. checkNext records an escape still waiting for
     * its byte, so a doubled escape yields one literal 0x05.
     */
    public static byte[] removeScapeCharacters(final byte[] value) {
        ArrayList<Byte> bytes = new ArrayList<>();
        boolean checkNext = false;

        for (int i = 0; i < value.length; i++)
        {
            if (value[i] == COMMAND_ESCAPE_CHARACTER && !checkNext)
            {
                checkNext = true;
            }
            else if (checkNext && (value[i] == (byte) 0x04 || value[i] == COMMAND_ESCAPE_CHARACTER || value[i] == COMMAND_START_OF_TEXT))
            {
                checkNext = false;
                bytes.add(value[i]);
            }
            else
            {
                bytes.add(value[i]);
            }
        }

        byte[] cleanMessage = new byte[bytes.size()];
        for (int i = 0; i < cleanMessage.length; i++)
        {
            cleanMessage[i] = bytes.get(i);
        }

        return cleanMessage;
    }

    /**
     * Cuts the data into pieces of DEFAULT_CHUNK_SIZE bytes, or one byte more when a piece would
     * end on an unpaired escape; the final piece holds whatever is left. chunkStart and chunkEnd
     * are inclusive indices, e.g. 40 bytes without escapes give chunks of 18, 18 and 4 bytes.
     */
    public static ArrayList<byte[]> splitCommandIntoChunks(final byte[] rawCommand) {
        Logger.LOGI(TAG, "splitCommandIntoChunks()");

        ArrayList<byte[]> chunks        = new ArrayList<>();
        int               chunkStart    = 0;
        int               chunkEnd      = 0;

        while (chunkEnd < rawCommand.length - 1) {
            // Trial slice of the base size; it is examined only when it lies wholly inside the
            // command, because past the end copyOfRange pads with zeros.
            byte[] chunk = Arrays.copyOfRange(rawCommand, chunkStart, chunkStart + DEFAULT_CHUNK_SIZE);
            if (chunkStart + DEFAULT_CHUNK_SIZE >= rawCommand.length) {
                chunkEnd = rawCommand.length - 1;
                chunk = Arrays.copyOfRange(rawCommand, chunkStart, rawCommand.length);
            }
            else {
                boolean increaseChunkSize = shouldIncreaseChunkSize(chunk);
                if (increaseChunkSize) {
                    chunkEnd = chunkStart + DEFAULT_CHUNK_SIZE;
                }
                else {
                    chunkEnd = chunkStart + DEFAULT_CHUNK_SIZE - 1;
                }
                chunk = Arrays.copyOfRange(rawCommand, chunkStart, chunkEnd + 1);
            }
            chunks.add(chunk);
            chunkStart = chunkEnd + 1;
        }

        return chunks;
    }

    // An odd run of trailing escape characters means the last escape needs the next byte in the same chunk
    private static boolean shouldIncreaseChunkSize(final byte[] chunk) {
        boolean increaseChunkSize = false;
        // Walks back over the trailing 0x05 run, flipping the flag for each one, e.g. a chunk
        // ending 41 05 gives true and one ending 05 05 gives false.
        for (int i = chunk.length; i > 0 && (chunk[i - 1] == COMMAND_ESCAPE_CHARACTER); i--) {
            if (!increaseChunkSize) {
                increaseChunkSize = true;
            }
            else {
                increaseChunkSize = false;
            }
        }

        return increaseChunkSize;
    }
}
