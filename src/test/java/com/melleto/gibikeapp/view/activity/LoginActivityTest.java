/*
 * Covers the login screen's flows: email sign-in, joining, password recovery and Facebook or
 * Google login, each run against a backend started per test. The click helper taps a view and
 * settles through JobSteps.settleWhileLoginSpins, so a tap that starts a login request returns
 * only when that request has played out. The shownMessage helper finds the top visible alert even
 * when a progress dialog was shown after it, so server messages can be compared exactly. Several
 * tests also check which requests the backend received, to prove a refusal happened on the device.
 */
package com.melleto.gibikeapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Switch;

import com.google.android.gms.plus.Account;
import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.view.fragment.JoinInFragment;
import com.melleto.gibikeapp.view.fragment.SignInFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The user id of the Facebook stand-in's one account (stubs: com.facebook.login.LoginManager). */
    private static final String FACEBOOK_USER_ID = "100000000000001";

    /** The message of the alert on top (a progress spinner the app leaves up may be shown after it). */
    private static String shownMessage() {
        // Dialogs are listed in the order they were shown; walking backwards finds the newest
        // matching one.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Dismissed alerts stay in the list, so isShowing keeps an earlier, closed message
            // from being returned.
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
            }
        }
        throw new AssertionError("no alert is showing");
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static AppHost click(AppHost host, int id) {
        host.current().findViewById(id).performClick();
        return JobSteps.settleWhileLoginSpins(host);
    }

    @Test
    public void signInOfAnOwnerOfAnActivatedBikeOpensTheMainScreen() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        assertTrue(host.describe(), host.current() instanceof MainActivity);
    }

    @Test
    public void refusedSignInShowsTheServersMessageAndABadEmailIsRefusedBeforeAnyCall() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "wrong-password");
        assertTrue(host.describe(), host.current() instanceof LoginActivity);
        assertEquals("Invalid email or password", shownMessage());

        // The count of requests before the attempt; the same count afterwards proves the bad email
        // never left the device.
        int calls = backend.received().size();
        type(host.current(), R.id.username, "ana.example.com");
        type(host.current(), R.id.password, "secret1");
        // Tapped with a plain settle, since no login request is expected to start.
        host.current().findViewById(R.id.login).performClick();
        host.settle();
        assertEquals("Please enter a valid email address", shownMessage());
        assertEquals(calls, backend.received().size());
    }

    @Test
    public void joinNowCreatesTheAccountAndItsSignInOpensTheApp() throws Exception {
        Servers.start();
        AppHost host = click(AppHost.launch(), R.id.join_now);
        Activity screen = host.current();
        type(screen, R.id.first_name, "Luis");
        type(screen, R.id.last_name, "Gil");
        type(screen, R.id.email, "luis@example.com");
        type(screen, R.id.password, "secret2");
        ((Switch) screen.findViewById(R.id.agree)).setChecked(true);
        // The create step registers the account and returns to the sign-in form with the new
        // credentials filled in.
        click(host, R.id.create);

        LoginActivity login = (LoginActivity) host.current();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignInFragment);
        assertEquals("luis@example.com", ((EditText) login.findViewById(R.id.username)).getText().toString());
        assertEquals("secret2", ((EditText) login.findViewById(R.id.password)).getText().toString());
        click(host, R.id.login);
        // A new account has no bike, so its first sign-in goes to activation.
        assertTrue(host.describe(), host.current() instanceof ActivationActivity);
    }

    @Test
    public void joinIsRefusedWithoutTheTermsAndWithAnEmailAlreadyTaken() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        AppHost host = click(AppHost.launch(), R.id.join_now);
        Activity screen = host.current();
        type(screen, R.id.first_name, "Ana");
        type(screen, R.id.last_name, "Ruiz");
        type(screen, R.id.email, "ana@example.com");
        type(screen, R.id.password, "secret2");
        // The terms switch is still off, so the form is refused with a toast.
        click(host, R.id.create);
        assertEquals(screen.getString(R.string.error_message_terms_and_conditions_message),
                ShadowToast.getTextOfLatestToast());
        // No account-creation request reached the backend, so the terms check happens on the
        // device.
        assertFalse(backend.received().contains("POST /api/v1/users"));

        ((Switch) screen.findViewById(R.id.agree)).setChecked(true);
        click(host, R.id.create);
        assertEquals("This email is already registered", shownMessage());
        // After the server's refusal the join form stays shown, so the user can correct it.
        assertTrue(((LoginActivity) host.current()).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof JoinInFragment);
    }

    @Test
    public void forgotPasswordSendsTheEmailAndSaysSoButAnUnknownEmailGetsTheServersMessage() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        // The nested click opens sign-in and then its forgot-password screen.
        AppHost host = click(click(AppHost.launch(), R.id.sign_in), R.id.forgot);
        type(host.current(), R.id.email, "nobody@example.com");
        click(host, R.id.send);
        // An unknown email gets the server's message and sends no email, since the list checked at
        // the end holds only one address.
        assertEquals("No account found for nobody@example.com", shownMessage());

        type(host.current(), R.id.email, "ana@example.com");
        click(host, R.id.send);
        assertEquals(host.current().getString(R.string.dialog_email_sent_message), shownMessage());
        // Exactly one recovery email was recorded; the list's toString gives the bracketed form.
        assertEquals("[ana@example.com]", backend.passwordRecoveryEmails().toString());
    }

    @Test
    public void facebookLoginOfALinkedAccountOpensTheNextScreen() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.linkProvider("facebook", FACEBOOK_USER_ID, "ana@example.com");
        AppHost host = click(AppHost.launch(), R.id.connect_facebook);
        // This account has no bike, so a successful Facebook login also ends on activation.
        assertTrue(host.describe(), host.current() instanceof ActivationActivity);
    }

    @Test
    public void googleSignInOfALinkedAccountOpensTheNextScreen() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "SN100001");
        // UUID.nameUUIDFromBytes gives a deterministic name-based (type 3) UUID from the account
        // name's bytes, so the test can link the same id the Google sign-in is expected to send.
        String googleId = UUID.nameUUIDFromBytes(
                Account.STAND_IN_ACCOUNT_NAME.getBytes(StandardCharsets.UTF_8)).toString();
        backend.linkProvider("google_android", googleId, "ana@example.com");
        AppHost host = click(AppHost.launch(), R.id.connect_google);
        // The linked account owns a bike, so Google login opens the main screen directly.
        assertTrue(host.describe(), host.current() instanceof MainActivity);
    }

    @Test
    public void facebookLoginOfAnUnlinkedAccountShowsTheServersMessage() throws Exception {
        Servers.start();
        AppHost host = click(AppHost.launch(), R.id.connect_facebook);
        assertTrue(host.describe(), host.current() instanceof LoginActivity);
        assertEquals("No account is linked to this facebook login", shownMessage());
    }

    @Test
    public void facebookLoginWhileTheServerIsUnreachableShowsAnErrorAndStaysOnTheLoginScreen() throws Exception {
        BackendServer backend = Servers.start();
        // The app is launched while the server is still running; only the login request afterwards
        // meets the stopped server.
        AppHost host = AppHost.launch();
        backend.stop();
        click(host, R.id.connect_facebook);
        assertTrue(host.describe(), host.current() instanceof LoginActivity);
        // The error text must name the server's host and port, that is the URL without its scheme.
        assertTrue(shownMessage(), shownMessage().contains(backend.url().replace("http://", "")));
    }
}
