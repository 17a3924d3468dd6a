/*
 * Runs end-to-end Robolectric tests of firmware installation over Bluetooth against a stub backend
 * and a simulated bike. Each test signs in through the real screens. It then starts an install,
 * either by activating a new serial or by accepting an update offer, and moves the host clock
 * forward far enough for the scan, wait and write steps to finish. Afterwards it compares the
 * exact commands the bike received, the serial record the backend holds, the BLE service
 * broadcasts caught by a local receiver, and the row in the user-serial content provider.
 */
package com.melleto.gibikeapp.application.bluetooth.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.service.GiBikeBLEService;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.bike.Bike;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class GiBikeInstallFirmwareControllerTest {

    private static final String UPDATED_SERIAL = "0A1B2C3D4E5F60718294"; // model M3 too
    private static final String SERIAL = "0A1B2C3D4E5F60718293"; // model M3: firmware fw-2.0.0, 36 blocks in 3 write commands

    /** Collects the RESULT_METHODs GiBikeBLEService broadcasts, in order, from now on (after the launch). */
    private static void listenToTheBleService(final List<String> results) {
        // The receiver is not unregistered in these tests, so every matching broadcast from this
        // point is appended to the list in arrival order.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra(GiBikeBLEService.RESULT_METHOD));
            }
        }, new IntentFilter(GiBikeBLEService.GIBIKE_BLE_SERVICE_RESULT_ACTION));
    }

    /** Signs in, types the new bike's serial and answers Yes to "activate it now?"; the install runs to its end. */
    private static AppHost activateNewBike(List<String> results) {
        // The receiver is registered right after launch and before sign-in, so no result broadcast
        // from the install can be missed.
        AppHost host = AppHost.launch();
        listenToTheBleService(results);
        JobSteps.signIn(host, "ana@example.com", "secret1");
        ((EditText) host.current().findViewById(R.id.code_manual)).setText(SERIAL);
        host.current().findViewById(R.id.activate).performClick();
        host.settle();
        AlertDialog activateNow = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the message before pressing Yes makes an unexpected dialog fail here rather
        // than in a later, less obvious assertion.
        assertEquals(host.current().getString(R.string.dialog_activate_new_gibike_now), shadowOf(activateNow).getMessage().toString());
        activateNow.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        // A 5 s scan, 60 s for the bike to settle before the first step, the steps; 35 s after activating it
        // (the activation answer comes back in wall time, during the first advance's settling).
        return host.advance(Duration.ofSeconds(70)).advance(Duration.ofSeconds(36));
    }

    @Test
    public void newBikeInBootloaderModeGetsTheFirmwareAndIsActivated() throws Exception {
        BackendServer backend = Servers.start();
        String userId = backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // This bike starts in bootloader mode with null as its third argument, unlike the
        // USER-mode bike in the last test, which is given an id.
        Bike bike = new Bike("C0:FF:EE:00:1A:2B", Bike.Mode.BOOTLOADER, null);
        List<String> results = new ArrayList<>();

        AppHost host = activateNewBike(results);

        // 31 blocks of 64 bytes from 0x1000 end at 0x17C0 (31 × 64 = 0x7C0). The 32nd block of
        // that run therefore goes in its own command, following the 31-block limit per command.
        // The three writes total 36 blocks, and each is validated in the same order before the
        // uuid is written last.
        assertEquals(Arrays.asList("serial " + SERIAL, "erase", "data 1000 31", "data 17c0 1", "data 2000 4",
                "validate 1000 31", "validate 17c0 1", "validate 2000 4", "uuid " + bike.uuid()), bike.received);
        JsonObject serial = backend.serialOf(SERIAL);
        assertEquals("fw-2.0.0", serial.get("firmware").getAsString());
        // The expected value matches the last two bytes of the MAC address given to the Bike,
        // C0:FF:EE:00:1A:2B.
        assertEquals("1A2B", serial.get("device_address").getAsString());
        assertEquals(bike.uuid(), serial.get("gibike_id").getAsString());
        // Requires exactly one finish broadcast; if this fails, the message shows every result
        // received.
        assertEquals(results.toString(), 1, Collections.frequency(results, GiBikeBLEService.RESULT_METHOD_INSTALL_FIRMWARE_FINISH));
        // The local user-serial row is looked up by user id and serial. It must hold the same uuid
        // and device address as the backend.
        try (Cursor row = host.current().getContentResolver().query(
                UserSerialEntry.buildUriWithUserIdAndSerialId(userId, SERIAL), null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(bike.uuid(), row.getString(row.getColumnIndex(UserSerialEntry.COLUMN_GIBIKE_ID)));
            assertEquals("1A2B", row.getString(row.getColumnIndex(UserSerialEntry.COLUMN_DEVICE_ADDRESS)));
        }
    }

    @Test
    public void aBlockTheBikeStoredWrongIsFoundByValidationAndWrittenAgain() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Bike bike = new Bike("C0:FF:EE:00:1A:2B", Bike.Mode.BOOTLOADER, null);
        // Offset 70 lies in the last write command, which covers 0x2000 to 0x20FF (4 blocks × 64 =
        // 0x100 bytes).
        bike.storeWrongOnce = 0x2000 + 70; // in the last write command

        activateNewBike(new ArrayList<String>());

        // Indexes 0 to 6 are the serial, the erase, the three writes and the first two
        // validations. The third validation finds the bad block, so that command is sent again and
        // validated once more.
        assertEquals(Arrays.asList("validate 2000 4", "data 2000 4", "validate 2000 4"),
                bike.received.subList(7, 10));
        // The rewrite left the value expected at that offset: (70 × 13 + 11) % 251 = 921 % 251 =
        // 168.
        assertEquals((byte) ((70 * 13 + 11) % 251), bike.memory[0x2000 + 70]);
        assertEquals(bike.uuid(), backend.serialOf(SERIAL).get("gibike_id").getAsString());
    }

    @Test
    public void eachCommandMayBeResentOnAPoorLinkWithoutEndingTheInstall() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Bike bike = new Bike("C0:FF:EE:00:1A:2B", Bike.Mode.BOOTLOADER, null);
        bike.missedAnswersPerFrame = 2; // 8 answered commands: 16 resends in all, 2 for each

        List<String> results = new ArrayList<>();
        // The extra 36 s on top of the usual timing leaves room for the resent commands.
        activateNewBike(results).advance(Duration.ofSeconds(36));

        // The uuid write comes last only if every earlier step completed; on failure, the message
        // prints the whole command log.
        assertEquals(bike.received.toString(), "uuid " + bike.uuid(), bike.received.get(bike.received.size() - 1));
        assertEquals(bike.uuid(), backend.serialOf(SERIAL).get("gibike_id").getAsString());
        assertTrue(results.toString(), !results.contains(GiBikeBLEService.RESULT_METHOD_ON_ERROR));
    }

    @Test
    public void connectedBikeWithOldFirmwareSwitchesToBootloaderAndIsUpdated() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        // The serial is registered with fw-1.9.0, which is older than the fw-2.0.0 recorded for
        // this model after the first test's install.
        backend.addBike("ana@example.com", UPDATED_SERIAL, "00112233445566778899AABBCCDDEEFF", "1A2B", "fw-1.9.0");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The bike runs in USER mode and reports the same gibike id registered for this serial
        // above.
        Bike bike = new Bike("C0:FF:EE:00:1A:2B", Bike.Mode.USER, "00112233445566778899AABBCCDDEEFF");
        List<String> results = new ArrayList<>();
        AppHost host = AppHost.launch();
        listenToTheBleService(results);
        JobSteps.signIn(host, "ana@example.com", "secret1");
        host.advance(Duration.ofSeconds(20)); // it finds the bike, connects and asks the backend for the latest firmware

        AlertDialog updateNow = ShadowAlertDialog.getLatestAlertDialog();
        // The update prompt must be the latest dialog before Yes is pressed.
        assertEquals(host.current().getString(R.string.update_now), shadowOf(updateNow).getMessage().toString());
        updateNow.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle().advance(Duration.ofSeconds(41)); // the app gives the bike 40 s to restart in bootloader mode
        // After the bike restarts, the same timing as a new-bike activation follows: scan, wait,
        // write steps and final answers.
        host.advance(Duration.ofSeconds(70)).advance(Duration.ofSeconds(36));

        // The switch command comes first. At the end, the bike gets its existing id written back
        // rather than a new uuid.
        assertEquals(Arrays.asList("switch to bootloader", "serial " + UPDATED_SERIAL, "erase", "data 1000 31",
                "data 17c0 1", "data 2000 4", "validate 1000 31", "validate 17c0 1", "validate 2000 4",
                "uuid 00112233445566778899AABBCCDDEEFF"), bike.received);
        // The activate endpoint is also called for an update, not only for a new bike.
        assertTrue(backend.received().contains("PUT /api/v1/users/me/serials/" + UPDATED_SERIAL + "/activate"));
        assertEquals("fw-2.0.0", backend.serialOf(UPDATED_SERIAL).get("firmware").getAsString());
        assertEquals(1, Collections.frequency(results, GiBikeBLEService.RESULT_METHOD_INSTALL_FIRMWARE_FINISH));
    }
}
