/*
 * Turns the firmware text held in the connection settings into a list of memory-write commands,
 * then hands them out one at a time as the device acknowledges each. The constructor feeds every
 * non-blank, non-'#' line through FirmwareParser into WriteMemoryCommandsBuilder and builds the
 * command list once. After that, provideCommand and handleResponse alternate: provideCommand
 * returns the command at nextCommandIndex and reports progress, and handleResponse moves the index
 * forward only on an acknowledgement, telling the listener either to send more or that writing is
 * complete.
 */
package com.melleto.gibikeapp.application.bluetooth.controllers.firmwareHandlers;

import android.content.Context;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.bluetooth.firmware.FirmwareParser;
import com.melleto.gibikeapp.application.bluetooth.firmware.WriteMemoryCommandsBuilder;
import com.melleto.gibikeapp.application.bluetooth.interfaces.FirmwareProcessHandler;
import com.melleto.gibikeapp.application.bluetooth.utils.BLEDelayTimesConstants;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeConnectionSettings;
import com.melleto.gibikeapp.application.util.Logger;

import java.util.ArrayList;

import static com.melleto.gibikeapp.application.util.Logger.LOGI;

public class FirmwareWriteDataProcessHandler implements FirmwareProcessHandler {

    private WriteMemoryCommandsBuilder commandsBuilder;
    private String TAG = Logger.makeLogTag(FirmwareWriteDataProcessHandler.class);
    private FirmwareWriteDataHandlerListener listener;
    private FirmwareParser firmwareParser = new FirmwareParser();
    /**
     * Position of the command to send next. Only an acknowledged response advances it, so an
     * unrecognized response makes the next provideCommand return the same command again.
     */
    private int nextCommandIndex = 0;
    private ArrayList<byte[]> commands;
    private GiBikeConnectionSettings connectionData;
    private Context context;

    public FirmwareWriteDataProcessHandler(FirmwareWriteDataHandlerListener listener, GiBikeConnectionSettings connectionData, Context context){
        this.listener = listener;
        this.connectionData = connectionData;
        this.context = context;
        commandsBuilder = new WriteMemoryCommandsBuilder();
        String firmware = connectionData.getFirmware();
        String[] lines = firmware.split("\n");
        for (String line : lines) {

            // Blank lines and lines starting with '#' after trimming are skipped. Any other line
            // must parse, or the parser's exception leaves the constructor.
            if(line == null || line.isEmpty() || line.trim().startsWith("#")) {
                continue;
            }

            FirmwareParser.FirmwareLineRecord parsedLine = firmwareParser.parseLine(line);
            commandsBuilder.writeFirmwareLine(parsedLine);
        }

        commands = commandsBuilder.build();
    }

    @Override
    public byte[] provideCommand() {
        LOGI(TAG, "provideCommand()");

        // Progress runs from 0 at the first command to 100 at the last. For example, with 5
        // commands and index 2, it is 2*100/4 = 50.
        int progress = (nextCommandIndex * 100) / (commands.size() - 1);

        listener.onUpdateProgress(String.format(context.getString(R.string.firmware_progress_installing), progress+"%"));

        return commands.get(nextCommandIndex);
    }

    @Override
    public void handleResponse(byte[] response) {
        // An acknowledgement must be longer than two bytes and begin 0x05 0x04. Nothing beyond
        // those two bytes is checked.
        boolean isResponseToCommand = response.length > 2 && response[0] == 0x05 && response[1] == 0x04;
        LOGI(TAG, "Is response to command: " + isResponseToCommand);
        if(isResponseToCommand)
        {
            nextCommandIndex++;

            // Once the index passes the last command, the builder's block groups are handed over;
            // they line up index by index with the commands just sent.
            if(nextCommandIndex == commands.size()){
                listener.onDataWriteComplete(commandsBuilder.getCommandsData());
            }else{
                listener.onNeedToSendMoreCommands();
            }
        }
    }

    @Override
    public int getDelayTime() {
        return BLEDelayTimesConstants.WRITE_DATA_COMMANDS_SEND_DATA_DELAY;
    }

    public interface FirmwareWriteDataHandlerListener {
        void onUpdateProgress(String message);
        void onDataWriteComplete(ArrayList<WriteMemoryCommandsBuilder.CommandBlocksOfData> commandBlocks);
        void onNeedToSendMoreCommands();
        void onDataWriteFail();
    }
}
