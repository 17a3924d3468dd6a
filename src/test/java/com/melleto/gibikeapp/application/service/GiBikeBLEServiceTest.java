/*
 * Checks the app's Bluetooth bike link end to end under Robolectric. Each test seeds a backend
 * with a user and registered bikes, creates fake bikes that advertise, then signs in so the app's
 * own sync and alarm-driven scan find them. The tests judge results only by what can be seen: the
 * notification under GiBikeBLEService.BLE_NOTIFICATION_ID marks a live link, the shadow GATT shows
 * written bytes and closure, and dialogs show the bike picker or a firmware offer. A bike created
 * before sign-in is met by the first scan; one created later can only be found by a later scan.
 */
package com.melleto.gibikeapp.application.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.bike.Bike;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class GiBikeBLEServiceTest {

    /**
     * Registered UUID of the bike the tests expect the app to take. OTHER_UUID is a second
     * registered one, used for the bootloader, stranger and two-bike cases.
     */
    private static final String BIKE_UUID = "0A1B2C3D-4E5F-6071-8293-A4B5C6D7E8F9";
    private static final String OTHER_UUID = "1B2C3D4E-5F60-7182-93A4-B5C6D7E8F90A";

    /**
     * Steps the host clock one second at a time, so alarms and delayed work fire in turn, until
     * the condition holds or the budget runs out. It returns quietly on timeout, so each caller
     * asserts the condition itself afterwards; with 0 seconds nothing is advanced.
     */
    private static void waitFor(AppHost host, BooleanSupplier done, int seconds) {
        for (int i = 0; i < seconds && !done.getAsBoolean(); i++) {
            host.advance(Duration.ofSeconds(1));
        }
    }

    /**
     * Fetches the notification the BLE service posts under its fixed id from the shadow
     * NotificationManager. Null means no connection is shown, and the tests use that as their
     * connected/disconnected signal.
     */
    private static Notification bikeNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(GiBikeBLEService.BLE_NOTIFICATION_ID);
    }

    /**
     * Ana signs in with Bluetooth on; the app's own sync brings her bikes, and its periodic scan
     * (an alarm, which the host fires) looks for them.
     */
    private static AppHost signIn() {
        // The shadow adapter is switched on before launch, so the app starts with Bluetooth
        // already enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        // Sign-in reaches MainActivity asynchronously, so up to 10 simulated seconds are allowed.
        // On failure the assertion message is host.describe(), showing where the app stopped
        // instead.
        waitFor(host, () -> host.current() instanceof MainActivity, 10);
        assertTrue(host.describe(), host.current() instanceof MainActivity);
        return host;
    }

    /**
     * Seeds one user owning one bike with serial A1B2C3D4, BIKE_UUID and 4455, the value that ends
     * the bike's name in the picker. firmware is the version the backend reports for that bike,
     * and null where firmware plays no part.
     */
    private static BackendServer anaWithBike(String firmware) throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "A1B2C3D4", BIKE_UUID, "4455", firmware);
        return backend;
    }

    /**
     * Signs in and allows 40 seconds for the first scan to connect; it fails with "not connected"
     * if no notification appears.
     */
    private static AppHost connected(BackendServer backend) {
        AppHost host = signIn();
        waitFor(host, () -> bikeNotification() != null, 40);
        assertNotNull("not connected", bikeNotification());
        return host;
    }

    @Test
    public void startingMainFindsTheUsersBikeAndConnects() throws Exception {
        BackendServer backend = anaWithBike(null);
        Bike bike = new Bike("00:11:22:33:44:55", Bike.Mode.USER, BIKE_UUID);
        // The serial reaches the bike as raw bytes: "A1B2C3D4" is hex-decoded two digits per byte
        // into 0xA1, 0xB2, 0xC3, 0xD4, the encoding UtilsTest pins.
        connected(backend);
        // The bike was told the serial registered to it, and Ana sees she is connected.
        assertArrayEquals(new byte[]{(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4},
                shadowOf(bike.gatt()).getLatestWrittenBytes());
        assertEquals("You are connected to your Gi Fly",
                String.valueOf(bikeNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void aBikeSwitchedOnAfterSignInIsFoundByThePeriodicScan() throws Exception {
        BackendServer backend = anaWithBike(null);
        AppHost host = signIn();
        // For thirty seconds no bike is around, so the first scans find nothing and no
        // notification may exist yet.
        host.advance(Duration.ofSeconds(30));
        assertNull(bikeNotification());
        Bike bike = new Bike("00:11:22:33:44:55", Bike.Mode.USER, BIKE_UUID);
        // The bike only appears now, so the connection must come from a later run of the periodic
        // scan, which gets 20 seconds.
        waitFor(host, () -> bikeNotification() != null, 20);
        assertNotNull("not connected", bikeNotification());
        assertNotNull(bike.gatt());
    }

    @Test
    public void onlyHerBikeInUserModeIsTakenFromWhatIsAround() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "A1B2C3D4", BIKE_UUID, "4455", null);
        backend.addBike("ana@example.com", "A1B2C3D5", OTHER_UUID, "4466", null);
        Bike stranger = new Bike("00:11:22:33:77:88", Bike.Mode.USER, OTHER_UUID);
        // A bike advertising in bootloader mode must not be taken, even though its UUID is
        // registered.
        Bike inBootloader = new Bike("00:11:22:33:44:66", Bike.Mode.BOOTLOADER, OTHER_UUID);
        Bike hers = new Bike("00:11:22:33:44:55", Bike.Mode.USER, BIKE_UUID);
        connected(backend);
        // One bike qualified, so it was connected at once, without asking.
        assertNotNull(hers.gatt());
        assertNull(stranger.gatt());
        assertNull(inBootloader.gatt());
        // The picker dialog, raised when more than one candidate is found, must not have appeared
        // here.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void aBikeThatNeverAcknowledgesTheSerialIsDropped() throws Exception {
        BackendServer backend = anaWithBike(null);
        Bike bike = new Bike("00:11:22:33:44:55", Bike.Mode.USER, BIKE_UUID);
        // With acksWrites false the fake bike never confirms the serial write.
        bike.acksWrites = false;
        AppHost host = signIn();
        // Waits until the app has opened a GATT to the bike and then closed it. bike.gatt() is
        // checked first because it stays null until the app connects.
        waitFor(host, () -> bike.gatt() != null && shadowOf(bike.gatt()).isClosed(), 40);
        assertTrue(shadowOf(bike.gatt()).isClosed());
        assertNull(bikeNotification());
    }

    @Test
    public void lightsTapWritesTheMainByteAndTheBikesStateReachesTheDashboard() throws Exception {
        BackendServer backend = anaWithBike(null);
        Bike bike = new Bike("00:11:22:33:44:55", Bike.Mode.USER, BIKE_UUID);
        AppHost host = connected(backend);
        CheckBox light = (CheckBox) host.current().findViewById(R.id.light);
        light.performClick();
        host.settle();
        // One tap writes the single byte 0x08, and the fake bike keeps it as its main value.
        assertArrayEquals(new byte[]{0x08}, shadowOf(bike.gatt()).getLatestWrittenBytes());
        assertArrayEquals(new byte[]{0x08}, bike.main());
        assertTrue(light.isChecked());
        // Lights switched off on the bike itself.
        bike.setMain((byte) 0x00);
        host.settle();
        // The checkbox follows the value the bike reports, not only the user's taps.
        assertFalse(light.isChecked());
    }

    @Test
    public void batteryNotificationFillsTheDashboardBattery() throws Exception {
        BackendServer backend = anaWithBike(null);
        Bike bike = new Bike("00:11:22:33:44:55", Bike.Mode.USER, BIKE_UUID);
        AppHost host = connected(backend);
        // The bike reports 50 and 1; the assertion below fixes the level the dashboard battery
        // drawable must show for that report at 4.
        bike.setBattery((byte) 50, (byte) 1);
        host.settle();
        ImageView battery = (ImageView) host.current().findViewById(R.id.battery_level);
        assertEquals(4, battery.getDrawable().getLevel());
    }

    @Test
    public void severalBikesFoundAreListedAndThePickedOneConnects() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "A1B2C3D4", BIKE_UUID, "4455", null);
        backend.addBike("ana@example.com", "A1B2C3D5", OTHER_UUID, "4466", null);
        Bike first = new Bike("00:11:22:33:44:55", Bike.Mode.USER, BIKE_UUID);
        Bike second = new Bike("00:11:22:33:44:66", Bike.Mode.USER, OTHER_UUID);
        AppHost host = signIn();
        // With two candidates the app asks instead of connecting, so the test waits for the
        // support AlertDialog that lists them.
        waitFor(host, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 40);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        assertEquals(2, names.size());
        // Each label ends with FU followed by the value passed to addBike, 4455 or 4466.
        assertTrue(names.toString(), names.contains("Gi Fly FU4455"));
        int pick = names.indexOf("Gi Fly FU4466");
        assertTrue(names.toString(), pick >= 0);
        // Clicking through the adapter's own item view fires the dialog's item listener as a real
        // tap would.
        list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
        waitFor(host, () -> bikeNotification() != null, 10);
        assertNotNull(bikeNotification());
        // Only the picked bike gets a GATT. Its serial A1B2C3D5 arrives as 0xA1, 0xB2, 0xC3, 0xD5.
        assertNull(first.gatt());
        assertArrayEquals(new byte[]{(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD5},
                shadowOf(second.gatt()).getLatestWrittenBytes());
    }

    @Test
    public void disconnectFromSettingsClosesTheLinkAndKeepsItClosed() throws Exception {
        BackendServer backend = anaWithBike(null);
        Bike bike = new Bike("00:11:22:33:44:55", Bike.Mode.USER, BIKE_UUID);
        AppHost host = connected(backend);
        host.current().findViewById(R.id.settings).performClick();
        host.settle();
        TextView row = (TextView) host.current().findViewById(R.id.look_gibike_text);
        // While a bike is connected, the settings row offers to disconnect.
        assertEquals(host.current().getString(R.string.settings_disconnect), row.getText().toString());
        host.current().findViewById(R.id.look_gibike).performClick();
        // One second lets the disconnect close the GATT, clear the notification and relabel the
        // row.
        host.advance(Duration.ofSeconds(1));
        assertTrue(shadowOf(bike.gatt()).isClosed());
        assertNull(bikeNotification());
        assertEquals(host.current().getString(R.string.look_for_a_gibike), row.getText().toString());
        // The periodic scan does not reconnect a bike Ana disconnected herself.
        waitFor(host, () -> false, 30);
        // Exactly one GATT ever opened to the device shows that no scan reconnected it.
        assertEquals(1, shadowOf(bike.device).getBluetoothGatts().size());
    }

    @Test
    public void olderFirmwareOnTheConnectedBikeOffersTheUpdate() throws Exception {
        // The backend reports fw-1.0.0 for this bike, older than fw-1.1.0, which the next test
        // treats as latest.
        BackendServer backend = anaWithBike("fw-1.0.0");
        new Bike("00:11:22:33:44:55", Bike.Mode.USER, BIKE_UUID);
        AppHost host = connected(backend);
        host.settle();
        // The firmware offer is a framework android.app.AlertDialog, unlike the picker's support
        // AlertDialog, so the cast names it in full.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(host.current().getString(R.string.update_now),
                String.valueOf(shadowOf(dialog).getMessage()));
    }

    @Test
    public void latestFirmwareOnTheConnectedBikeOffersNothing() throws Exception {
        BackendServer backend = anaWithBike("fw-1.1.0");
        new Bike("00:11:22:33:44:55", Bike.Mode.USER, BIKE_UUID);
        AppHost host = connected(backend);
        host.settle();
        // The app still asked the backend for the latest firmware of serial A1B2C3D4; only the
        // offer is withheld.
        assertTrue(backend.received().contains("GET /api/v1/serials/A1B2C3D4/firmwares/latest"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An earlier dialog may still be returned here, so the check fails only for a framework
        // AlertDialog that is showing.
        assertFalse(dialog instanceof android.app.AlertDialog && dialog.isShowing());
    }
}
