/*
 * Unit-tests the static GiBikeFirmwareHelper routines that shape bootloader frames. The tests
 * check the CRC against the standard check value and that swap exchanges the two bytes of a short.
 * They check that 0x04, 0x05 and 0x0F each gain a leading 0x05 that is removed again on the way
 * back. They also check that commands are cut into 18-byte pieces, except where a cut would
 * separate an 0x05 from the byte it escapes.
 */
package com.melleto.gibikeapp.application.bluetooth.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frame rules of bootloader commands: CRC, byte swap, escaping and chunking. */
@RunWith(RobolectricTestRunner.class) // the code logs through android.util.Log
public class GiBikeFirmwareHelperTest {

    @Test
    public void crcIsCcittWithZeroStartAndSwapExchangesTheBytes() {
        // CRC-16 0x1021 with initial value 0 (XMODEM): its check value for "123456789" is 0x31C3.
        assertEquals(0x31C3, GiBikeFirmwareHelper.crc("123456789".getBytes(StandardCharsets.US_ASCII)));
        // An empty input leaves the start value of 0 unchanged.
        assertEquals(0, GiBikeFirmwareHelper.crc(new byte[0]));
        assertEquals((short) 0xC331, GiBikeFirmwareHelper.swap((short) 0x31C3));
        // As a short, 0xFF00 is negative while its swap 0x00FF is not, so the sign must follow the
        // moved bytes.
        assertEquals((short) 0x00FF, GiBikeFirmwareHelper.swap((short) 0xFF00));
    }

    @Test
    public void controlBytesAreEscapedAndUnescapedWith05() throws Exception {
        java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
        raw.write(new byte[]{0x01, 0x04, 0x05, 0x0F, 0x02});
        byte[] escaped = GiBikeFirmwareHelper.addScapeCharacters(raw).toByteArray();
        // Only the three control bytes get a prefix; 0x01 and 0x02 pass through unchanged.
        assertArrayEquals(new byte[]{0x01, 0x05, 0x04, 0x05, 0x05, 0x05, 0x0F, 0x02}, escaped);
        assertArrayEquals(raw.toByteArray(), GiBikeFirmwareHelper.removeScapeCharacters(escaped));
    }

    @Test
    public void commandsGoOutIn18ByteChunksWithoutSplittingAnEscape() {
        ArrayList<byte[]> plain = GiBikeFirmwareHelper.splitCommandIntoChunks(new byte[40]);
        // 40 bytes split as 18 + 18 + 4.
        assertEquals(3, plain.size());
        assertEquals(18, plain.get(0).length);
        assertEquals(18, plain.get(1).length);
        assertEquals(4, plain.get(2).length);

        byte[] command = new byte[40];
        command[17] = 0x05; // an escape as the 18th byte: its escaped byte must travel with it
        command[18] = 0x04;
        ArrayList<byte[]> chunks = GiBikeFirmwareHelper.splitCommandIntoChunks(command);
        // The first chunk grows to 19 bytes so that the 0x05 and the 0x04 after it travel
        // together; the total stays 40, so nothing is lost or repeated.
        assertEquals(19, chunks.get(0).length);
        int total = 0;
        for (byte[] chunk : chunks) {
            total += chunk.length;
        }
        assertEquals(40, total);
    }
}
