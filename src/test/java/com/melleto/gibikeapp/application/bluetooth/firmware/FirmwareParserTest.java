/*
 * Unit-tests FirmwareParser.parseLine on single Intel HEX records. One test shows that an extended
 * linear address record sets the upper address bits for later data records, so the parser keeps
 * that state between calls. The others show that a bad checksum, a byte count that disagrees with
 * the data, or a missing leading colon each raise IllegalArgumentException.
 */
package com.melleto.gibikeapp.application.bluetooth.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Lines come from an Intel HEX text split on "\n", so each keeps the "\r" of its CRLF ending. */
public class FirmwareParserTest {

    @Test
    public void extendedLinearAddressRaisesLaterDataRecords() {
        FirmwareParser parser = new FirmwareParser();
        parser.parseLine(":020000040001F9\r");
        FirmwareParser.FirmwareLineRecord data = parser.parseLine(":04F00000DEADBEEFD4\r");
        // The earlier record's upper half 0x0001, shifted left 16 bits, plus this record's 0xF000
        // offset gives 0x10000 + 0xF000 = 0x1F000.
        assertEquals(0x1F000, data.address);
        assertArrayEquals(new byte[]{(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF}, data.data);
    }

    @Test(expected = IllegalArgumentException.class)
    public void recordWhoseChecksumDisagreesWithItsBytesIsRefused() {
        // This is the same record as the valid one above except for its final checksum byte.
        new FirmwareParser().parseLine(":04F00000DEADBEEFC4\r");
    }

    @Test(expected = IllegalArgumentException.class)
    public void recordWhoseLengthDisagreesWithItsCountIsRefused() {
        // The count says four data bytes, but only two follow before the checksum.
        new FirmwareParser().parseLine(":04F00000DEADC4\r");
    }

    @Test(expected = IllegalArgumentException.class)
    public void lineWithoutColonIsRefused() {
        new FirmwareParser().parseLine("04F00000DEADBEEFC4\r");
    }
}
