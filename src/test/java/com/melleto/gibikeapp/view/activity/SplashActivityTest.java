/*
 * Checks where app launches lead, depending on the stored session, the network and the bikes the
 * user owns. A fresh launch shows login, and a user without bikes is sent to activation. A stored
 * session is refreshed on the next launch, and an offline launch opens the last user's main screen
 * from local data. The logout test shortens the backend's token lifetime and waits past it, then
 * signs in a second user on the same installation. AppHost.launch is called again within a test to
 * imitate a later launch on the same phone.
 */
package com.melleto.gibikeapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;

import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract;
import com.melleto.gibikeapp.view.fragment.SignInFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void freshInstallStartsOnTheLoginScreen() throws Exception {
        Servers.start();
        AppHost host = AppHost.launch();
        assertTrue(host.describe(), host.current() instanceof LoginActivity);
    }

    @Test
    public void signedInUserWithoutBikesIsAskedToActivateOne() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        assertTrue(host.describe(), host.current() instanceof ActivationActivity);
    }

    @Test
    public void theNextLaunchWithAStoredSessionSkipsTheLoginScreen() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        // The first launch stores the session; the second launch then starts from it.
        JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        AppHost again = AppHost.launch();
        assertTrue(again.describe(), again.current() instanceof ActivationActivity);
        // Skipping login goes through a token refresh request to the backend.
        assertTrue(backend.received().contains("POST /api/v1/refresh_token"));
    }

    @Test
    public void anOfflineLaunchOpensTheLastUsersMainScreen() throws Exception {
        BackendServer backend = Servers.start();
        String anaId = backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        Application app = RuntimeEnvironment.getApplication();
        // With no active network the app cannot reach the backend, and the launch must rely on
        // what the sign-in stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppHost again = AppHost.launch();
        // Offline, the main screen opens even though this user has no bike, where an online
        // sign-in leads to activation.
        assertTrue(again.describe(), again.current() instanceof MainActivity);
        // The user is identified by a content URI built from the id the backend assigned at
        // registration.
        assertEquals(UserPersistenceContract.UserEntry.buildUriWithUserId(anaId),
                again.current().getIntent().getParcelableExtra("com.melleto.gibike.EXTRA_USER_URI"));
    }

    @Test
    public void logoutFromTheMainScreenReturnsToTheSignInScreenForTheNextUser() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addUser("bea@example.com", "secret2", "Bea", "Gil");
        // Set before signing in, so the token issued here lives 4 s and the 5 s sleep below
        // outlasts it.
        backend.setTokenLifetimeSeconds(4);
        backend.addBike("bea@example.com", "SN100002");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        host.current().findViewById(R.id.settings).performClick();
        host.settle().current().findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(host.describe(), host.current() instanceof LoginActivity);
        Fragment shown = ((LoginActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(shown), shown instanceof SignInFragment);
        // Past the token's lifetime no refresh has brought Ana's session back.
        Thread.sleep(5000);
        AppHost again = AppHost.launch();
        assertTrue(again.describe(), again.current() instanceof LoginActivity);
        // Bea signs in on the same phone; her bike's dashboard opens.
        backend.setTokenLifetimeSeconds(BackendServer.TOKEN_LIFETIME_SECONDS);
        JobSteps.signIn(again, "bea@example.com", "secret2");
        assertTrue(again.describe(), again.current() instanceof MainActivity);
    }
}
