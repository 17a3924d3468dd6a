/*
 * Tests WriteMemoryCommandsBuilder against frames checked independently. Helpers build Intel HEX
 * data records from byte arrays, fill data with a repeating pattern, undo the 0x05 escaping, and
 * compute a CRC-16 with polynomial 0x1021 starting from 0. fed passes text line by line through
 * FirmwareParser into a builder. Each test then unframes every built command and compares its
 * header, block data and trailing CRC with what the input implies, covering the 31-block limit and
 * a block at the very end of the image.
 */
package com.melleto.gibikeapp.application.bluetooth.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Write commands built from an Intel HEX text, as FirmwareWriteDataProcessHandler feeds them in. */
@RunWith(RobolectricTestRunner.class) // the code logs through android.util.Log
public class WriteMemoryCommandsBuilderTest {

    /** Intel HEX data records (16 bytes each) for the given bytes at the given address. */
    static String hexRecords(int address, byte[] data) {
        StringBuilder out = new StringBuilder();
        // Splits the data into records of at most 16 bytes, so 64 bytes become four records.
        for (int off = 0; off < data.length; off += 16) {
            int n = Math.min(16, data.length - off);
            int a = address + off;
            // The checksum sums the count, both address bytes, the record type and every data
            // byte. The type is 0 for data, so it adds nothing.
            int sum = n + (a >> 8 & 0xFF) + (a & 0xFF);
            // A record holds only the low 16 address bits. Higher bits need a separate extended
            // linear address line, which callers write into the text themselves.
            StringBuilder line = new StringBuilder(String.format(":%02X%04X00", n, a & 0xFFFF));
            for (int i = 0; i < n; i++) {
                line.append(String.format("%02X", data[off + i] & 0xFF));
                sum += data[off + i] & 0xFF;
            }
            // This is the two's complement of the low byte, so all bytes of the record, checksum
            // included, sum to 0 mod 256. For example, a sum of 0x2C gives 0xD4.
            out.append(line).append(String.format("%02X", -sum & 0xFF)).append("\r\n");
        }
        return out.toString();
    }

    static byte[] pattern(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) ((i * 7 + seed) % 251); // includes 0x04, 0x05 and 0x0F, never 0xFF
        }
        return data;
    }

    /** Reverses the 0x05 escapes and drops the 0x04 terminator. */
    static byte[] unframe(byte[] frame) {
        // Every frame must end with the 0x04 terminator.
        assertEquals(0x04, frame[frame.length - 1]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frame.length - 1; i++) {
            // Each 0x05 is dropped and the byte after it is kept as is, so 05 04 becomes 04.
            out.write(frame[i] == 0x05 ? frame[++i] : frame[i]);
        }
        return out.toByteArray();
    }

    static int crc16(byte[] bytes, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            // Works most significant bit first: each byte enters the top of the register and is
            // shifted through eight rounds of 0x1021.
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // The int shifts let bits build up above bit 15, so only the low 16 are kept.
        return crc & 0xFFFF;
    }

    /** A builder fed the text line by line through FirmwareParser. */
    static WriteMemoryCommandsBuilder fed(String text) {
        FirmwareParser parser = new FirmwareParser();
        WriteMemoryCommandsBuilder builder = new WriteMemoryCommandsBuilder();
        // Splitting on "\n" alone leaves each line with its trailing "\r", just as the install
        // code's lines have; empty pieces are skipped.
        for (String line : text.split("\n")) {
            if (!line.isEmpty()) {
                builder.writeFirmwareLine(parser.parseLine(line));
            }
        }
        return builder;
    }

    @Test
    public void nonBlankBlocksBecomeFramedCommandsOfAtMost31Blocks() {
        byte[] single = pattern(64, 1);
        byte[] run = pattern(33 * 64, 3);
        // Bytes 0x1040-0x107F stay blank, and 0x2000 onwards is 33 blocks in a row.
        String text = ":020000040000FA\r\n" + hexRecords(0x1000, single) + hexRecords(0x2000, run)
                + ":00000001FF\r\n";
        WriteMemoryCommandsBuilder builder = fed(text);

        ArrayList<byte[]> commands = builder.build();

        // Blocks are 64 bytes. 0x1000 stands alone because 0x1040 onwards is blank, and the
        // 33-block run splits into 31 + 2, the second part starting at 0x2000 + 31 × 64 = 0x27C0.
        int[][] expected = {{0x1000, 1}, {0x2000, 31}, {0x2000 + 31 * 64, 2}};
        assertEquals(expected.length, commands.size());
        // A flat copy of the image indexed by address, used to slice out the expected data for
        // each command.
        byte[] all = new byte[0x2000 + 33 * 64];
        System.arraycopy(single, 0, all, 0x1000, 64);
        System.arraycopy(run, 0, all, 0x2000, run.length);
        for (int c = 0; c < expected.length; c++) {
            int address = expected[c][0];
            int blocks = expected[c][1];
            byte[] body = unframe(commands.get(c));
            // 6 header bytes, 64 bytes per block and 2 CRC bytes; for 31 blocks that is 6 + 1984 +
            // 2 = 1992.
            assertEquals(6 + blocks * 64 + 2, body.length);
            // The header is 0x04, then the address in three bytes low byte first, then a zero,
            // then the block count.
            assertArrayEquals(new byte[]{0x04, (byte) address, (byte) (address >> 8), (byte) (address >> 16), 0, (byte) blocks},
                    Arrays.copyOfRange(body, 0, 6));
            assertArrayEquals(Arrays.copyOfRange(all, address, address + blocks * 64),
                    Arrays.copyOfRange(body, 6, 6 + blocks * 64));
            // The CRC covers everything before it and is stored low byte first.
            int crc = crc16(body, body.length - 2);
            assertEquals(crc & 0xFF, body[body.length - 2] & 0xFF);
            assertEquals(crc >> 8, body[body.length - 1] & 0xFF);
            // The builder's own list of blocks per command must agree with the frames.
            assertEquals(blocks, builder.getCommandsData().get(c).getDataBlocks().size());
        }
    }

    @Test
    public void dataInTheLastBlockOfTheImageIsWrittenToo() {
        byte[] first = pattern(64, 1);
        byte[] last = pattern(64, 5);
        // The image runs 0x1F000 bytes from 0x1000, so its last block is 0x1FFC0-0x1FFFF.
        String text = ":020000040000FA\r\n" + hexRecords(0x1000, first) + ":020000040001F9\r\n"
                + hexRecords(0x1FFC0, last) + ":00000001FF\r\n";
        WriteMemoryCommandsBuilder builder = fed(text);

        ArrayList<byte[]> commands = builder.build();

        // The blank space between the two blocks forces two commands of one block each.
        assertEquals(2, commands.size());
        byte[] body = unframe(commands.get(1));
        // 0x1FFC0 in three bytes, low byte first, is C0 FF 01.
        assertArrayEquals(new byte[]{0x04, (byte) 0xC0, (byte) 0xFF, 0x01, 0, 1}, Arrays.copyOfRange(body, 0, 6));
        assertArrayEquals(last, Arrays.copyOfRange(body, 6, 6 + 64));
        assertEquals(0x1FFC0, builder.getCommandsData().get(1).getDataBlocks().get(0).getStartAddress());
    }
}
