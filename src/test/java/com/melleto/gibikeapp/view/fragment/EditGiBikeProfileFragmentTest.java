/*
 * Edits a bike's profile from the My GiBikes list and checks that the nickname and avatar reach
 * the backend. Each test registers a bike through the API first, so sign-in opens the main screen,
 * then opens the bike's profile editor. The avatar test writes a two-colour picture, picks it from
 * the gallery and confirms the square crop. It then decodes the JPEG data URI the backend stored,
 * to prove the crop was centred.
 */
package com.melleto.gibikeapp.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.OtherUser;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.view.activity.EditProfileActivity;
import com.melleto.gibikeapp.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class EditGiBikeProfileFragmentTest {

    /**
     * Pure red with a mid green and no blue, which stays clearly apart from Color.BLUE after JPEG
     * compression.
     */
    private static final int ORANGE = Color.rgb(255, 140, 0);

    @Test
    public void newNicknameReachesTheBackendAndTheList() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        OtherUser ana = OtherUser.signIn(backend, "ana@example.com", "secret1");
        ana.call("POST", "/users/me/serials", "{\"serials\":[{\"serial\":\"SN100002\",\"type\":\"owned\"}]}");
        AppHost host = JobSteps.openMyGiBikes(JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1"));
        JobSteps.bikeRow(host).findViewById(R.id.profile).performClick();
        host.settle();
        Activity edit = host.current();
        assertTrue(host.describe(), edit instanceof EditProfileActivity);
        EditText nickname = (EditText) edit.findViewById(R.id.nickname);
        // Before any edit the nickname defaults to "Bike" followed by the serial.
        assertEquals("Bike SN100002", nickname.getText().toString());
        nickname.setText("Red Arrow");
        edit.findViewById(R.id.right).performClick();
        host.settle();
        assertTrue(host.describe(), host.current() instanceof MainActivity);
        // Read back through a separate client, which proves the nickname was saved on the server.
        assertEquals("Red Arrow", ana.call("GET", "/users/me/serials", null).getAsJsonArray("serials")
                .get(0).getAsJsonObject().get("nickname").getAsString());
        assertTrue(host.describe(), host.describe().contains("Red Arrow"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureFromTheGalleryIsCroppedAndSentAsTheBikesAvatar() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        OtherUser ana = OtherUser.signIn(backend, "ana@example.com", "secret1");
        ana.call("POST", "/users/me/serials", "{\"serials\":[{\"serial\":\"SN100002\",\"type\":\"owned\"}]}");
        AppHost host = JobSteps.openMyGiBikes(JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1"));
        JobSteps.bikeRow(host).findViewById(R.id.profile).performClick();
        host.settle();
        Activity edit = host.current();
        edit.findViewById(R.id.profile).performClick();
        host.settle();
        // Tapping the picture opens a chooser; item 1 is the option that leads to picking from the
        // gallery.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        host.settle();
        // Ana picks a 300x200 picture in the gallery: a blue band 50 px wide on its left, orange elsewhere.
        int[] pixels = new int[300 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are stored row by row with width 300, so i % 300 is the x column; for example
            // i = 349 is x 49 (blue) and i = 350 is x 50 (orange).
            pixels[i] = i % 300 < 50 ? Color.BLUE : ORANGE;
        }
        // The cache directory is one the activity can write to and read back from.
        File picture = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(pixels, 300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.pickPicture(Uri.fromFile(picture));
        // Confirms the crop screen, which must hand control back to the same editor activity.
        host.current().findViewById(R.id.rightText).performClick();
        host.settle();
        assertTrue(host.describe(), host.current() == edit);
        // Nothing is sent until the editor's save button is tapped.
        edit.findViewById(R.id.right).performClick();
        host.settle();
        String avatar = ana.call("GET", "/users/me/serials", null).getAsJsonArray("serials")
                .get(0).getAsJsonObject().get("avatar").getAsString();
        // The avatar is sent as a JPEG data URI regardless of the PNG that was picked.
        assertTrue(avatar, avatar.startsWith("data:image/jpeg;base64,"));
        // The square crop is the picture's middle 200x200: orange to its left edge.
        Bitmap sent = Utils.buildFromBaseDataUri(avatar);
        assertEquals(200, sent.getWidth());
        assertEquals(200, sent.getHeight());
        // The centred 200x200 crop of a 300-wide picture covers x 50 to 249, so the 50 px blue
        // band falls outside it and pixel 0 of the crop is original x 50, which is orange.
        int left = sent.getPixel(0, 100);
        // JPEG is lossy, so thresholds are checked instead of exact equality: red near 255 and
        // blue near 0 for orange, where blue would give the opposite.
        assertTrue(Integer.toHexString(left), Color.red(left) > 220 && Color.blue(left) < 40);
    }
}
