/*
 * Parses one Intel HEX record per call into a FirmwareLineRecord with its byte count, address,
 * payload and type. It checks the leading ':', the checksum and the declared length, and rejects
 * record types it does not know. The parser keeps state between calls: an extended linear address
 * record sets an upper address that is added to the address of each later data record. Lines must
 * therefore be given in file order to one instance.
 */
package com.melleto.gibikeapp.application.bluetooth.firmware;

public final class FirmwareParser {

    private final int HEX = 16;
    private boolean eof = false;
    private int recordIdx = 0;
    /**
     * Upper 16 address bits, already shifted into place, from the latest extended linear address
     * record. It starts at 0, so data records before any such record keep their 16-bit address.
     */
    private long upperAddress = 0;
    private int lastIndexStart = 0;
    private boolean first = true;

    public FirmwareParser() {
        //blank constructor
    }

    public FirmwareLineRecord parseLine(String line) {
        FirmwareLineRecord firmwareLine = new FirmwareLineRecord();
        if (eof) {
            throw new IllegalStateException("Data after eof " + recordIdx);
        } else if (!line.startsWith(":")) {
            throw new IllegalArgumentException("Invalid HEX File");
        }

        // Every pair of hex digits after the ':' becomes one byte. The length comes from the
        // trimmed line, so a trailing '\r' or spaces add no byte.
        final int lineLength = line.trim().length();
        byte[] lineHex = new byte[(lineLength - 1) / 2];
        int sum = 0;
        for (int i = 0; i < lineHex.length; i++) {
            lineHex[i] = (byte) Integer.parseInt(line.substring(i * 2 + 1, i * 2 + 3), HEX);
            sum += lineHex[i] & 0xFF;
        }
        // In Intel HEX, the bytes of a record including its checksum must add up to 0 modulo 256.
        // For :020000040001F9, the bytes 02+00+00+04+00+01+F9 = 0x100, whose low byte is 0.
        final int i = sum & 0xFF;
        if (i != 0) {
            throw new IllegalArgumentException("Invalid checksum" + recordIdx);
        }
        firmwareLine.length = lineHex[0];
        // A record is 1 count byte, 2 address bytes, 1 type byte, the payload, and 1 checksum
        // byte, so the byte total must be the count plus 5.
        if (firmwareLine.length + 5 != lineHex.length) {
            throw new IllegalArgumentException("Invalid record length" + recordIdx);
        } else {
            // The 16-bit address is stored big-endian in bytes 1 and 2, and the payload starts at
            // byte 4.
            firmwareLine.address = (lineHex[1] & 0xFF) << 8
                    | lineHex[2] & 0xFF;
            firmwareLine.data = new byte[firmwareLine.length];
            System.arraycopy(lineHex, 4, firmwareLine.data, 0, firmwareLine.length);
            firmwareLine.type = FirmwareLineRecord.RecordType.fromInt(lineHex[3] & 0xFF);
            if (firmwareLine.type.equals(FirmwareLineRecord.RecordType.RECORD_TYPE_UNKNOWN))
                throw new UnknownError(
                        "Unsupported record type " + (lineHex[3] & 0xFF) + " " + recordIdx);

            processFirmwareLineRecord(firmwareLine);
        }
        return firmwareLine;
    }

    private void processFirmwareLineRecord(FirmwareLineRecord firmwareLineRecord) {
        switch (firmwareLineRecord.type) {
            case RECORD_TYPE_DATA:
                // Adds the upper bits set by an earlier extended linear address record. For
                // example, after :020000040001F9 the upper address is 0x10000, so a data record at
                // 0x2000 becomes 0x12000.
                firmwareLineRecord.address |= upperAddress;
                break;
            case RECORD_TYPE_EOF:
                break;
            case RECORD_TYPE_EXT_SEG_ADD_REC:
                break;
            case RECORD_TYPE_EXTENDED_LINEAR_ADDRESS_RECORD:
                // Only a two-byte payload changes the upper address; any other length leaves the
                // previous value in place.
                if (firmwareLineRecord.length == 2) {
                    upperAddress = ((firmwareLineRecord.data[0] & 0xFF) << 8)
                            + (firmwareLineRecord.data[1] & 0xFF);
                    upperAddress <<= 16;
                }
                break;
            case RECORD_TYPE_START_SEG_ADD_REC:
                break;
            case RECORD_TYPE_START_LIN_ADD_REC:
                break;
        }
    }

    public static final class FirmwareLineRecord {

        public int length;
        public int address;
        public byte[] data;
        RecordType type;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append(type).append(" @")
                    .append(String.format("0x%04X", address)).append(" [");
            for (byte c : data) {
                sb.append(String.format("0x%02X", c)).append(" ");
            }
            // Drops the space left after the last byte before the closing bracket.
            sb.setLength(sb.length() - 1);
            sb.append("]");
            return sb.toString();
        }

        enum RecordType {
            RECORD_TYPE_DATA(0x00),
            RECORD_TYPE_EOF(0x01),
            RECORD_TYPE_EXT_SEG_ADD_REC(0x02),
            RECORD_TYPE_START_SEG_ADD_REC(0x03),
            RECORD_TYPE_EXTENDED_LINEAR_ADDRESS_RECORD(0x04),
            RECORD_TYPE_START_LIN_ADD_REC(0x05),
            RECORD_TYPE_UNKNOWN(0xff);

            int id;

            RecordType(int id) {
                this.id = id;
            }

            public int toInt() {
                return id;
            }

            /**
             * Any id that has no matching constant maps to RECORD_TYPE_UNKNOWN, which parseLine
             * rejects.
             */
            public static RecordType fromInt(int id) {
                for (RecordType type : RecordType.values()) {
                    if (type.id == id) {
                        return type;
                    }
                }
                return RECORD_TYPE_UNKNOWN;
            }
        }
    }
}
