/*
 * Lays firmware records into a 0xFF-filled memory image, then cuts the image into 64-byte blocks
 * and packs them into write-memory command frames. writeFirmwareLine must be called for every
 * record before build, because build reads the image as it stands then. build skips blocks that
 * are entirely 0xFF and groups up to 31 blocks per command, and it begins a new group after any
 * skipped block, so each command covers one unbroken address range. getCommandsData returns the
 * block groups in the same order as the commands, and buildForSingleCommand makes a frame from one
 * group again.
 */
package com.melleto.gibikeapp.application.bluetooth.firmware;

import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeFirmwareHelper;
import com.melleto.gibikeapp.application.util.Lists;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import static com.melleto.gibikeapp.application.util.Logger.LOGI;

public class WriteMemoryCommandsBuilder {
    /**
     * Image size: 0x1f000 = 126976 bytes, or 1984 blocks of 64 bytes, counted from startAddress.
     */
    private final int MEMORY_SIZE_IN_BYTES = 0x1f000;
    private final int MAX_BLOCKS_PER_COMMAND = 31;
    private final int DEFAULT_BLOCK_SIZE = 64;
    private int startAddress = 0x00;
    /**
     * Byte i of the image stands for device address startAddress + i. Bytes that no record writes
     * stay 0xFF.
     */
    private byte[] memoryMap = new byte[MEMORY_SIZE_IN_BYTES];
    private ArrayList<byte[]> commands = Lists.newArrayList();
    private ArrayList<CommandBlocksOfData> commandsData = new ArrayList<>();
    private CommandBlocksOfData currentCommandBlocksOfData = new CommandBlocksOfData();
    private String TAG = Logger.makeLogTag(WriteMemoryCommandsBuilder.class);
    public WriteMemoryCommandsBuilder(){
        cleanMemoryMap();
    }

    /**
     * Creates new lists instead of clearing the old ones, so lists returned by an earlier build
     * are left as they were. The memory image is not touched.
     */
    private void reset(){
        commands = Lists.newArrayList();
        commandsData = new ArrayList<>();
        currentCommandBlocksOfData = new CommandBlocksOfData();

    }

    public ArrayList<byte[]> build(){
        reset();
        splitDataBlocks();
        createCommands();
        return commands;
    }

    /**
     * Makes a frame from one group handed in by the caller, for example an entry from
     * getCommandsData, without reading the image.
     */
    public ArrayList<byte[]> buildForSingleCommand(CommandBlocksOfData blocksOfData){
        reset();
        commandsData.add(blocksOfData);
        createCommands();
        return commands;
    }

    public ArrayList<CommandBlocksOfData> getCommandsData(){
        return commandsData;
    }

    private void cleanMemoryMap() {
        for (int i = 0; i < memoryMap.length; i++) {
            memoryMap[i] = (byte) 0xFF;
        }
    }

    public void writeFirmwareLine(FirmwareParser.FirmwareLineRecord record) {
        // The first record with a non-zero address sets the base address. Every record type
        // arrives here, not only data records, and a record at address 0 neither sets the base nor
        // writes any bytes.
        if (startAddress == 0x00) {
            startAddress = record.address;
        }
        // Records at 0x1FFF8 are dropped before they reach the image.
        if(record.address == 0x1FFF8) {
            return;
        }
        // Offset into the image. For example, with base 0x3000, a record at 0x3040 writes from
        // index 0x40 onward.
        int index = record.address - startAddress;
        for (int i = 0; i < record.data.length; i++) {
            if(record.address == 0){
                continue;
            }
            memoryMap[index] = record.data[i];
            index++;
        }
    }

    private void splitDataBlocks() {
        // One buffer is reused for every block, which is why each kept block is cloned below.
        byte[] block = new byte[DEFAULT_BLOCK_SIZE];
        boolean redundantBlock = true;
        for (int i = 0; i < memoryMap.length; i++) {

            if(memoryMap[i] != (byte)0xFF) {
                redundantBlock = false;
            }

            // True at the last byte of each 64-byte block, for example i = 63, 127, 191 and so on.
            if (((i + 1) % DEFAULT_BLOCK_SIZE) == 0) {

                if(!redundantBlock){
                    System.arraycopy(memoryMap, (i - (DEFAULT_BLOCK_SIZE-1)), block, 0, DEFAULT_BLOCK_SIZE);

                    FirmwareDataBlock dataBlock = new FirmwareDataBlock();
                    dataBlock.data = block.clone();
                    // The block's device address. For example, at i = 127 it is startAddress + 64,
                    // and its end address is startAddress + 127.
                    dataBlock.startAddress = startAddress + i - (DEFAULT_BLOCK_SIZE-1);
                    dataBlock.endAddress = dataBlock.startAddress + DEFAULT_BLOCK_SIZE - 1;
                    currentCommandBlocksOfData.dataBlocks.add(dataBlock);
                }

                // A group is closed when it holds 31 blocks, which is 1984 payload bytes. It is
                // also closed when an all-0xFF block follows kept blocks, so that each group's
                // blocks stay at consecutive addresses.
                if(currentCommandBlocksOfData.dataBlocks.size() == MAX_BLOCKS_PER_COMMAND || (redundantBlock && currentCommandBlocksOfData.dataBlocks.size()>0))
                {
                    commandsData.add(currentCommandBlocksOfData);
                    currentCommandBlocksOfData = new CommandBlocksOfData();
                }
                redundantBlock = true;
            }
        }
        // Closes the last group if the image ends in kept blocks.
        if(currentCommandBlocksOfData.dataBlocks.size() > 0){
            commandsData.add(currentCommandBlocksOfData);
            currentCommandBlocksOfData = new CommandBlocksOfData();
        }
    }

    private void buildCommand(CommandBlocksOfData commandBlocksOfData){

        byte[] header = new byte[]{0x04};
        byte[] space = new byte[]{0x00};
        byte[] etx = new byte[]{0x04};
        // The block count is written as one byte; at most 31 blocks per group come from
        // splitDataBlocks.
        byte[] blockL = new byte[]{(byte) commandBlocksOfData.dataBlocks.size()};

        ByteArrayOutputStream commandToSend = new ByteArrayOutputStream();
        try {
            commandToSend.write(header);
            byte[] address = ByteBuffer.allocate(4).putInt(commandBlocksOfData.dataBlocks.get(0).startAddress).array();
            // Only the low 24 bits of the first block's address are sent, low byte first. For
            // example, 0x012340 becomes 40 23 01.
            byte[] threeByteReversedAddress = new byte[]{address[3], address[2], address[1]};

            commandToSend.write(threeByteReversedAddress);
            commandToSend.write(space);
            commandToSend.write(blockL);
            for(int i = 0; i < commandBlocksOfData.dataBlocks.size(); i++) {
                commandToSend.write(commandBlocksOfData.dataBlocks.get(i).data);
            }
            // The CRC covers the header, address, 0x00 byte, block count and all block data. It
            // goes through GiBikeFirmwareHelper.swap before being written as two big-endian bytes,
            // and escaping is then applied to the whole frame.
            short crc = (short) GiBikeFirmwareHelper.crc(commandToSend.toByteArray());
            crc = GiBikeFirmwareHelper.swap(crc);
            commandToSend.write(ByteBuffer.allocate(2).putShort(crc).array());
            commandToSend = GiBikeFirmwareHelper.addScapeCharacters(commandToSend);
            // The terminator is added after escaping, so it does not pass through
            // addScapeCharacters.
            commandToSend.write(etx);
            commands.add(commandToSend.toByteArray());
            printCommand(Utils.bytesToHex(commandToSend.toByteArray()), 9);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void createCommands(){

        for(int i = 0; i < commandsData.size(); i++){
            buildCommand(commandsData.get(i));
        }
    }

    private void printCommand(String command, int numberOfColumns){
        // Logs the frame as 8-hex-digit groups with 9 groups per line, and flushes the log after
        // every 200 groups so no single log line grows too long.
        String[] commandArray = splitStringEvery(command,8);
        String splitCommand = "<";
        for(int i = 0; i < commandArray.length; i++)
        {
            if(i%numberOfColumns == 0 && i!=0){
                splitCommand+="\n";
            }
            splitCommand = splitCommand + " " + commandArray[i];
            if(i%200==0 && i!=0){
                LOGI(TAG, "printCommand() \n" + splitCommand);
                splitCommand = "";
            }

        }
        splitCommand += ">";

        LOGI(TAG, "printCommand() \n" + splitCommand);
    }

    private String[] splitStringEvery(String s, int interval) {
        // Makes ceil(length/interval) pieces; the last piece holds whatever is left over. For
        // example, 20 characters with interval 8 give pieces of 8, 8 and 4.
        int arrayLength = (int) Math.ceil(((s.length() / (double)interval)));
        String[] result = new String[arrayLength];

        int j = 0;
        int lastIndex = result.length - 1;
        for (int i = 0; i < lastIndex; i++) {
            result[i] = s.substring(j, j + interval);
            j += interval;
        } //Add the last bit
        result[lastIndex] = s.substring(j);

        return result;
    }

    /**
     * An inner class, so each instance belongs to a builder. Its blocks, in order, form the
     * payload of one command.
     */
    public class CommandBlocksOfData{
        private ArrayList<FirmwareDataBlock> dataBlocks = new ArrayList<>();

        public ArrayList<FirmwareDataBlock> getDataBlocks() {
            return dataBlocks;
        }

        public void setDataBlocks(ArrayList<FirmwareDataBlock> dataBlocks) {
            this.dataBlocks = dataBlocks;
        }
    }

    /**
     * One 64-byte slice of the image with its inclusive start and end device addresses.
     */
    public class FirmwareDataBlock{
        private int startAddress;
        private int endAddress;
        private int lastWroteIndex = 0;
        private byte[] data = new byte[DEFAULT_BLOCK_SIZE];

        public int getStartAddress() {
            return startAddress;
        }

        public void setStartAddress(int startAddress) {
            this.startAddress = startAddress;
        }

        public int getEndAddress() {
            return endAddress;
        }

        public void setEndAddress(int endAddress) {
            this.endAddress = endAddress;
        }

        public int getLastWroteIndex() {
            return lastWroteIndex;
        }

        public void setLastWroteIndex(int lastWroteIndex) {
            this.lastWroteIndex = lastWroteIndex;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }
    }
}
