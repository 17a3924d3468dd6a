/*
 * Writes timestamped lines to a per-session text file in a folder under the public Downloads
 * directory, and offers every file in that folder to an email app. newFile must run first because
 * it sets the static fileName. Until it has run, appendData and sendLogs return without doing
 * anything. Each method rebuilds the same directory path from Downloads plus directoryName.
 */
package com.melleto.gibikeapp.application.util.sendlog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.melleto.gibikeapp.application.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class SendLog {

    private static String[] emailAddress = new String[]{"logs@mail.example"};
    /**
     * Null until newFile runs. Each later call replaces it, so entries go to the newest session
     * file.
     */
    private static String fileName;
    private static final int NUMBER_OF_FILES_TO_KEEP = 50;

    private static String directoryName = "bignay.giflybike-LOGS";
    private static String TAG = Logger.makeLogTag(SendLog.class);

    private SendLog() {
    }

    public static void newFile() {
        Date date = new Date();
        // Zero-padded fields ordered from year down to millisecond make the names sort by time as
        // plain strings, which is what checkFileCount relies on.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss.SSS");
        fileName = simpleDateFormat.format(date) + ".txt";

        // Pruning runs before the new file exists, because the file is only created by the first
        // appendData.
        checkFileCount();
    }

    private static void checkFileCount() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), directoryName);
        String[] children = dir.list();
        // list() yields null when the folder does not exist yet.
        if (children == null || children.length == 0) {
            return;
        } else {
            Arrays.sort (children);
            int fileCount = 0;
            // newest files come last; delete everything beyond the most recent ones
            for (int i = children.length-1; i >= 0; i --) {
                fileCount++;

                // Counting from the newest name, the 50th one reaches the limit, so it and every
                // older one are deleted; with 60 files, 49 remain.
                if (fileCount >= (NUMBER_OF_FILES_TO_KEEP)) {
                    File file = new File(dir, children[i]);
                    file.delete();
                }
            }

        }
    }

    public static void appendData(String data) {
        if (fileName == null || fileName.isEmpty())
            return;

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), directoryName);
        if (!dir.exists()) {
            // mkdir creates only the last path level under Downloads.
            dir.mkdir();
        }

        File outFile = new File(dir, fileName);
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String formattedDate = simpleDateFormat.format(date);

        // The newline is written before each entry, so the file begins with a blank line and has
        // no trailing newline.
        String logDate = "\n"+formattedDate + " --- " + data;

        try {
            // The file is opened in append mode and closed on every call; failures are only
            // printed and are not passed on.
            FileOutputStream os = new FileOutputStream(outFile, true);
            os.write(logDate.getBytes(Charset.forName("UTF-8")));
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendLogs(Context context) {
        if (fileName == null || fileName.isEmpty())
            return;

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("vnd.android.cursor.dir/email");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddress);

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), directoryName);

        ArrayList<Uri> files = new ArrayList<Uri>();

        String[] names = dir.list();
        if (names != null) {
            // Every file in the folder is attached, not only the current session's file; the loop
            // variable shadows the static field.
            for (String fileName : names)
            {
                File file = new File(dir, fileName);
                Uri myFile = FileProvider.getUriForFile(context,  "bignay.giflybike.fileprovider", file);
                files.add(myFile);
            }
        }

        // Lets the receiving app read the content URIs without storage permission.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);


        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = simpleDateFormat.format(new Date());

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Gi Fly logcat " + formattedDate);

        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }
}
