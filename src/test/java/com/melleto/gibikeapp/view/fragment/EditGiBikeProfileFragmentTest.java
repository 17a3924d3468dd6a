package com.melleto.gibikeapp.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.OtherUser;
import com.melleto.gibikeapp.R;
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
        assertEquals("Bike SN100002", nickname.getText().toString());
        nickname.setText("Red Arrow");
        edit.findViewById(R.id.right).performClick();
        host.settle();
        assertTrue(host.describe(), host.current() instanceof MainActivity);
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
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        host.settle();
        // The gallery (a system screen) hands back the picture the person picked.
        File picture = new File(edit.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.settle();
        host.current().findViewById(R.id.rightText).performClick();
        host.settle();
        assertTrue(host.describe(), host.current() == edit);
        edit.findViewById(R.id.right).performClick();
        host.settle();
        String avatar = ana.call("GET", "/users/me/serials", null).getAsJsonArray("serials")
                .get(0).getAsJsonObject().get("avatar").getAsString();
        assertTrue(avatar, avatar.startsWith("data:image/jpeg;base64,"));
    }
}
