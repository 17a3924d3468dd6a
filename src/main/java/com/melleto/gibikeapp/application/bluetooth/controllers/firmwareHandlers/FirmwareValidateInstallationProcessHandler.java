/*
 * Checks installed firmware one CommandBlocksOfData entry at a time: it asks the bike for the CRC
 * of each data block and compares it with a CRC computed here from the same block data.
 * provideCommand and handleResponse share the position, retry and rewrite state, so each response
 * has to answer the command provided just before it. onNeedToSendMoreCommands signals that another
 * provideCommand call is due. A match moves on to the next entry, and the last match reports
 * success. A mismatch makes the next command a rewrite of that entry's data, up to two times,
 * after which failure is reported.
 */
package com.melleto.gibikeapp.application.bluetooth.controllers.firmwareHandlers;

import com.melleto.gibikeapp.application.bluetooth.firmware.WriteMemoryCommandsBuilder;
import com.melleto.gibikeapp.application.bluetooth.interfaces.FirmwareProcessHandler;
import com.melleto.gibikeapp.application.bluetooth.utils.BLEDelayTimesConstants;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeFirmwareHelper;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public class FirmwareValidateInstallationProcessHandler implements FirmwareProcessHandler {
    /**
     * Null between entries; filled on the first response chunk of an entry and cleared once all of
     * that entry's CRCs are in.
     */
    private short[] expectedCRCs;
    private short[] realCRCs;
    /**
     * Two bytes per block, collected across chunks; reallocated each time expectedCRCs is rebuilt.
     */
    private byte[] responseBytes;
    private String TAG = Logger.makeLogTag(FirmwareValidateInstallationProcessHandler.class);
    /**
     * Index into commandsData of the entry being checked. It advances only on a CRC match, so a
     * rewrite and the validation after it use the same entry.
     */
    private int nextCommandDataToCheck = 0;
    private int nextResponseBytesToWriteIndex = 0;

    private WriteMemoryCommandsBuilder commandsBuilder = new WriteMemoryCommandsBuilder();
    private int retryWriteCommandCount = 0;
    /**
     * With 2, an entry gets at most two rewrites: the first and second mismatches raise the count
     * to 1 and then 2, and the third finds it equal to 2 and reports failure.
     */
    private final int MAX_RETRY_WRITE_COMMAND_TIMES = 2;
    /**
     * Switches both provideCommand and handleResponse between the validate path and the rewrite
     * path.
     */
    private boolean needsToRewriteLastCommand = false;
    private ArrayList<WriteMemoryCommandsBuilder.CommandBlocksOfData> commandsData;
    private FirmwareValidateInstallationControllerListener listener;

    public FirmwareValidateInstallationProcessHandler(FirmwareValidateInstallationControllerListener listener, ArrayList<WriteMemoryCommandsBuilder.CommandBlocksOfData> commandsData) {
        this.commandsData = commandsData;
        this.listener = listener;
    }

    @Override
    public byte[] provideCommand() {
        Logger.LOGI(TAG,"provideCommand()");
        return needsToRewriteLastCommand == false ? provideNextValidateCommand(): provideRewriteLastCommand();
    }



    private byte[] provideRewriteLastCommand(){
        Logger.LOGI(TAG, "provideRewriteLastCommand()");
        // Rebuilds the write command for the current entry; only the first command in the
        // builder's list is sent.
        return commandsBuilder.buildForSingleCommand(commandsData.get(nextCommandDataToCheck)).get(0);
    }

    private byte[] provideNextValidateCommand(){
        Logger.LOGI(TAG, "provideNextValidateCommand()");
        WriteMemoryCommandsBuilder.CommandBlocksOfData blocksToCheck = commandsData.get(nextCommandDataToCheck);
        // Holds the first block's start address as a big-endian int; the next line keeps its low
        // three bytes in reverse order, so 0x000C1A00 gives 0x00 0x1A 0x0C and the top byte is
        // dropped.
        byte[] address = ByteBuffer.allocate(4).putInt(blocksToCheck.getDataBlocks().get(0).getStartAddress()).array();
        byte[] threeByteReversedAddress = new byte[] { address[3], address[2], address[1] }; // in indian
        // Block count as its low two bytes, reversed: 10 blocks gives 0x0A 0x00.
        byte[] blocks = ByteBuffer.allocate(4).putInt(blocksToCheck.getDataBlocks().size()).array();
        byte[] twoBytesReversedBlockLength = new byte[]{blocks[3], blocks[2]}; //swap position because indian
        byte[] header = new byte[] {0x02};
        byte[] etx = new byte[] {0x04};
        byte[] reserved = new byte[]{0x00};


        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            byteStream.write(header);
            byteStream.write(threeByteReversedAddress);
            byteStream.write(reserved);
            byteStream.write(twoBytesReversedBlockLength);
            // CRC over the seven bytes written so far: header, address, reserved byte and block
            // count.
            short val = (short) GiBikeFirmwareHelper.crc(byteStream.toByteArray());
            val = GiBikeFirmwareHelper.swap(val);
            byteStream.write(ByteBuffer.allocate(2).putShort(val).array());
            // Escaping covers the header, body and CRC but runs before the terminator is added, so
            // the final 0x04 stays unescaped.
            byteStream = GiBikeFirmwareHelper.addScapeCharacters(byteStream);
            byteStream.write(etx);
            Logger.LOGI(TAG, "sendValidateNextCommand() - Validation command: " + Utils.bytesToHex(byteStream.toByteArray()));
        } catch (IOException e) {
            Logger.LOGE(TAG, "validateNextCommand()",  e);
        }
        return byteStream.toByteArray();
    }

    @Override
    public void handleResponse(byte[] value) {
        if(needsToRewriteLastCommand) {
            handleRewriteResponse(value);
        }else {
            handleValidateResponse(value);
        }
    }

    private void handleRewriteResponse(byte[] value){
        // A rewrite is acknowledged by a reply longer than two bytes that starts with 0x05 0x04.
        // The flag is then cleared, so the next command validates the same entry again. Other
        // replies are ignored.
        boolean isResponse = value.length > 2 && value[0] == 0x05 && value[1] == 0x04;
        Logger.LOGI(TAG, "Is response to command: " + isResponse);
        if(isResponse){
            needsToRewriteLastCommand = false;
            listener.onNeedToSendMoreCommands();
        }
    }

    private void handleValidateResponse(byte[] value){
        // Escapes are removed before collecting, so responseBytes holds only CRC bytes.
        byte[] noScapeCharactersValue = GiBikeFirmwareHelper.removeScapeCharacters(value);
        Logger.LOGI(TAG, "Value with no scape characters: " + Utils.bytesToHex(noScapeCharactersValue));
        if(expectedCRCs == null){
            WriteMemoryCommandsBuilder.CommandBlocksOfData commandData = commandsData.get(nextCommandDataToCheck);
            expectedCRCs = new short[commandData.getDataBlocks().size()];
            for(int i = 0; i < commandData.getDataBlocks().size(); i++){
                // The expected CRCs are cut to 16 bits to match the shorts read from the reply.
                expectedCRCs[i] = (short) GiBikeFirmwareHelper.crc(commandData.getDataBlocks().get(i).getData());
            }
            responseBytes = new byte[expectedCRCs.length * 2];
        }
        // A chunk is treated as the last when 18 or fewer bytes remain, and only there is a
        // trailing 0x04 dropped. With 10 blocks (20 bytes), the first chunk has 20 remaining, so
        // it is not last. After 18 bytes, 2 remain, so the next chunk is last.
        boolean isLastChunk = responseBytes.length - nextResponseBytesToWriteIndex <= 18;
        for(int i = 0; i < noScapeCharactersValue.length; i++){
            // Only the final byte of a last chunk is dropped, and only when it is 0x04; a 0x04
            // anywhere else is kept as CRC data.
            if(i == noScapeCharactersValue.length - 1 && isLastChunk && noScapeCharactersValue[i] == 0x04){//bypass EOT character
            }else{
                responseBytes[nextResponseBytesToWriteIndex] = noScapeCharactersValue[i];
                nextResponseBytesToWriteIndex++;
            }
        }
        // Nothing is decided until exactly two bytes per block have arrived; a partial response
        // just waits for more chunks.
        if(nextResponseBytesToWriteIndex == responseBytes.length){
            realCRCs = new short[expectedCRCs.length];
            // Each byte pair is read big-endian and passed through swap, so 20 bytes give 10 CRCs
            // in block order.
            for(int i = 0; i < responseBytes.length - 1; i+=2){
                byte[] subCRC = Arrays.copyOfRange(responseBytes, i, i + 2);
                short subCRCShort = ByteBuffer.wrap(subCRC).getShort();
                short subCRCSwap = GiBikeFirmwareHelper.swap(subCRCShort);
                realCRCs[i/2] = subCRCSwap;
            }
            for(int i = 0; i < expectedCRCs.length; i++) Logger.LOGI(TAG, "Expected CRC: " + (expectedCRCs[i] & 0xFFFF)  + " \t \t  Received CRC: " + (realCRCs[i] & 0xFFFF));
            // Arrays.equals compares position by position, so one wrong block fails the whole
            // entry.
            if(!Arrays.equals(expectedCRCs, realCRCs)){
                Logger.LOGI(TAG, "CRCs are NOT equal");
                if(retryWriteCommandCount == MAX_RETRY_WRITE_COMMAND_TIMES){
                    listener.onValidateInstallationFail();
                }else{
                    needsToRewriteLastCommand = true;
                    retryWriteCommandCount++;
                    Logger.LOGI(TAG, "Retry write command count: " + retryWriteCommandCount);
                    listener.onNeedToSendMoreCommands();
                }
            }else{
                Logger.LOGI(TAG, "CRCs are equal");
                // A match resets the retry count, so each entry gets its own two rewrites.
                nextCommandDataToCheck++;
                retryWriteCommandCount = 0;
                if(nextCommandDataToCheck == commandsData.size()){
                    listener.onValidateInstallationSuccess();
                }else{
                    listener.onNeedToSendMoreCommands();
                }
            }
            // Clearing these lets the next response, whether for this entry or the next, start a
            // fresh collection.
            realCRCs = null;
            expectedCRCs = null;
            nextResponseBytesToWriteIndex = 0;
        }
    }

    @Override
    public int getDelayTime() {
        return BLEDelayTimesConstants.CRC_VALIDATION_INSTALL_SEND_DATA_DELAY;
    }

    /**
     * One of these is called each time a full set of CRCs has been compared, and
     * onNeedToSendMoreCommands is also called when a rewrite is acknowledged.
     */
    public interface FirmwareValidateInstallationControllerListener{
        void onNeedToSendMoreCommands();
        void onValidateInstallationFail();
        void onValidateInstallationSuccess();
    }
}
