/*
 * Checks log sharing: a line is appended with SendLog.appendData, and sendLogs opens a share
 * chooser wrapping an email intent. Every attached URI must carry the app's FileProvider authority
 * and be readable through the content resolver. The joined contents must hold the appended text,
 * prefixed with " --- ".
 */
package com.melleto.gibikeapp.application.util.sendlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import stubs.Servers;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SendLogTest {

    @Test
    public void sendLogsOffersTheAppsLogFilesThroughTheFileProvider() throws Exception {
        Servers.start();
        AppHost host = AppHost.launch();
        SendLog.appendData("a line to send");
        SendLog.sendLogs(host.current());
        host.settle();

        // systemScreen returns the intent the app handed to the system, here the chooser.
        Intent chooser = host.systemScreen();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertFalse(files.isEmpty());
        StringBuilder logs = new StringBuilder();
        for (Uri file : files) {
            assertEquals("bignay.giflybike.fileprovider", file.getAuthority());
            try (InputStream in = host.current().getContentResolver().openInputStream(file)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads in 4 KB chunks. read returns -1 at end of stream, so looping while n > 0
                // stops there.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                logs.append(bytes.toString("UTF-8"));
            }
        }
        assertTrue(logs.toString(), logs.toString().contains(" --- a line to send"));
    }
}
