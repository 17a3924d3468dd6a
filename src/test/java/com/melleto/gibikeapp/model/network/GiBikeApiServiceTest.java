/*
 * Runs sign-in and profile calls through GiBikeApiService over real HTTP to a local BackendServer,
 * started before each test and stopped after it. setUp builds the service with ApiModule's own
 * provider methods, pointed at backend.url(), so the adapter is configured as the app configures
 * it. login() turns the asynchronous callback into a LoginOutcome by pumping the main looper until
 * an answer arrives.
 */
package com.melleto.gibikeapp.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApiModule;
import com.melleto.gibikeapp.model.entities.businessModels.user.User;
import com.melleto.gibikeapp.model.entities.transactionEntities.LoginResponse;
import com.melleto.gibikeapp.model.network.request.LoginRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import retrofit.Callback;
import retrofit.Endpoints;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.backend.BackendServer;

/**
 * Sign-in through the real Retrofit client, built as ApiModule builds it, against the backend
 * stand-in: a wrong password is refused with the message LoginInteractorImp shows, and the right
 * one gives tokens that open GET /users/me.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiBikeApiServiceTest {

    private BackendServer backend;
    private GiBikeApiService service;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        backend.addUser("ada@example.com", "right-pass", "Ada", "Rider");
        ApiModule module = new ApiModule();
        // A fixed endpoint pins every call's base URL to this test's server.
        service = module.provideGiBikeService(module.provideRestAdapter(
                Endpoints.newFixedEndpoint(backend.url()), new Gson(), RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void wrongPasswordIsRefusedWithTheMessageTheLoginScreenShows() throws Exception {
        LoginOutcome outcome = login("ada@example.com", "wrong-pass");

        assertNull(outcome.tokens);
        assertNotNull(outcome.error);
        // The refusal must be an HTTP answer, not a transport failure, so getResponse() below is
        // not null.
        assertFalse(outcome.error.getKind() == RetrofitError.Kind.NETWORK);
        assertEquals(401, outcome.error.getResponse().getStatus());
        // LoginInteractorImp reads the body as a map and shows its "message".
        Map body = (Map) outcome.error.getBodyAs(Map.class);
        assertEquals("Invalid email or password", body.get("message"));
    }

    @Test
    public void rightPasswordGivesTokensThatOpenTheProfile() throws Exception {
        LoginOutcome outcome = login("ada@example.com", "right-pass");

        assertNull(outcome.error);
        LoginResponse tokens = outcome.tokens;
        assertNotNull(tokens.getAccess_token());
        assertNotNull(tokens.getRefresh_token());
        // expires_in must be positive for the tokens to count as usable.
        assertTrue(tokens.getExpires_in() > 0);

        User user = service.userProfile(tokens.getAccess_token());
        assertNotNull(user.getId());
        assertEquals("ada@example.com", user.getEmail());
        assertEquals("Ada", user.getFirstName());
        assertEquals("Rider", user.getLastName());

        try {
            // userProfile is synchronous, so a refused call throws RetrofitError here instead of
            // reaching a callback.
            service.userProfile(null);
            fail("the profile needs a token");
        } catch (RetrofitError e) {
            assertEquals(401, e.getResponse().getStatus());
        }
    }

    /** Calls the async login and runs the main looper, where Retrofit delivers the callback. */
    private LoginOutcome login(String email, String password) throws InterruptedException {
        final LoginOutcome outcome = new LoginOutcome();
        // Both outcomes set done last, after storing their result.
        service.login(new LoginRequest(email, password), new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                outcome.tokens = loginResponse;
                outcome.done = true;
            }

            @Override
            public void failure(RetrofitError error) {
                outcome.error = error;
                outcome.done = true;
            }
        });
        // Polls for up to 10 real seconds, idling the main looper on each pass so the posted
        // callback runs and sleeping 10 ms between passes. On timeout the assertion fails rather
        // than the test hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (!outcome.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer from the backend stand-in", outcome.done);
        return outcome;
    }

    /**
     * Result holder filled by the callback. Its fields are volatile so the polling loop sees the
     * callback's writes whichever thread makes them.
     */
    private static final class LoginOutcome {
        volatile boolean done;
        volatile LoginResponse tokens;
        volatile RetrofitError error;
    }
}
