/*
 * Robolectric tests of profile editing against a stub backend. openEditProfile adds a user and a
 * bike, signs in and reaches the edit screen through Social. The type, click and pick helpers act
 * on the current activity's views and settle the host after every step, so pending work finishes
 * before the next view lookup. The tests check that saved edits reach both the backend and the
 * profile screen, and that an email the server refuses shows its message and leaves the stored
 * profile unchanged. They also check that a country search which finds results hides the list's
 * empty view.
 */
package com.melleto.gibikeapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Test
    public void editedNameCountryAndCityReachTheBackendAndAboutMe() throws Exception {
        BackendServer backend = Servers.start();
        AppHost host = openEditProfile(backend);
        type(host, R.id.first_name, "Anna");
        type(host, R.id.nickname, "annie");
        click(host, R.id.country);
        // pick clicks the first result, so "Fra" must list France first and "Par" must list Paris
        // first.
        pick(host, "Fra");
        click(host, R.id.city);
        pick(host, "Par");
        click(host, R.id.right);

        JsonObject profile = backend.profileOf("ana@example.com");
        assertEquals("Anna", profile.get("first_name").getAsString());
        // The city and country picks are stored together as one "City, Country" string.
        assertEquals("Paris, France", profile.get("location").getAsString());
        // Saving returns to MainActivity, whose profile shows the new first name and location.
        assertTrue(host.describe(), host.current() instanceof MainActivity);
        assertTrue(host.describe(), host.describe().contains("Anna Ruiz"));
        assertTrue(host.describe(), host.describe().contains("From Paris, France"));
    }

    @Test
    public void aRefusedEditShowsTheServersMessage() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("bo@example.com", "secret2", "Bo", "Lind");
        AppHost host = openEditProfile(backend);
        type(host, R.id.nickname, "annie");
        // Bo already owns this address, so the server refuses the change.
        type(host, R.id.email, "bo@example.com");
        click(host, R.id.right);

        assertEquals("This email is already registered",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal the user stays on the edit screen.
        assertTrue(host.describe(), host.current() instanceof EditProfileActivity);
        assertEquals("ana@example.com", backend.profileOf("ana@example.com").get("email").getAsString());
    }

    @Test
    public void countriesFoundAfterAOneLetterSearchHideTheEmptyView() throws Exception {
        BackendServer backend = Servers.start();
        AppHost host = openEditProfile(backend);
        click(host, R.id.country);
        type(host, R.id.search, "F");
        // Two searches run in a row; after the longer query, which finds countries, the empty view
        // must be gone.
        type(host, R.id.search, "Fra");
        assertEquals(View.GONE, host.current().findViewById(android.R.id.empty).getVisibility());
    }

    /** Ana signs in, opens Social (her profile) and taps Edit profile. */
    private static AppHost openEditProfile(BackendServer backend) {
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        click(host, R.id.social);
        click(host, R.id.edit);
        // Checked here so a failed navigation shows up at this step instead of at a later view
        // lookup.
        assertTrue(host.describe(), host.current() instanceof EditProfileActivity);
        return host;
    }

    /** Types into the country or city search and picks the first result. */
    private static void pick(AppHost host, String text) {
        type(host, R.id.search, text);
        ((RecyclerView) host.current().findViewById(R.id.list)).getChildAt(0).performClick();
        host.settle();
    }

    private static void type(AppHost host, int id, String text) {
        ((EditText) host.current().findViewById(id)).setText(text);
        host.settle();
    }

    private static void click(AppHost host, int id) {
        host.current().findViewById(id).performClick();
        host.settle();
    }
}
