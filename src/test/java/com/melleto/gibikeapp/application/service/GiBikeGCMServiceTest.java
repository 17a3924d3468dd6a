/*
 * Checks push-message handling end to end. After sign-in the backend creates a request, and push()
 * delivers the matching GCM intent to GiBikeGCMService. Each test then checks the posted
 * notification, whose id is the push's notification type (200 for FRIEND_REQUEST, 300 for
 * BIKE_SHARE, 201 for FRIEND_REQUEST_ACCEPTED). It also checks what sending the first action's
 * PendingIntent does on the backend, and the rows kept through the NotificationPersistenceContract
 * content provider. Each push carries its own request id, so an action answers that request rather
 * than the latest one.
 */
package com.melleto.gibikeapp.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.model.data.notification.NotificationPersistenceContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class GiBikeGCMServiceTest {

    @Test
    public void acceptOnAFriendRequestPushMakesFriends() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addUser("bo@example.com", "secret2", "Bo", "Lind");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");

        String requestId = backend.sendFriendRequest("bo@example.com", "ana@example.com");
        push(host, "FRIEND_REQUEST", "Bo Lind", requestId);
        // 200 is the notification type Utils gives FRIEND_REQUEST.
        Notification shown = notifications().getNotification(200);
        assertNotNull(shown);
        assertEquals("Accept", shown.actions[0].title.toString());

        // Sending the action's PendingIntent does what tapping Accept does, and settle() lets its
        // backend call finish.
        shown.actions[0].actionIntent.send();
        host.settle();
        assertEquals(Collections.singleton("bo@example.com"), backend.friendsOf("ana@example.com"));
        // Accepting clears both the stored row and the shown notification.
        assertEquals(0, storedNotifications());
        assertEquals(0, notifications().size());
    }

    @Test
    public void acceptOnAnOlderPushAnswersItsOwnRequest() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addUser("bo@example.com", "secret2", "Bo", "Lind");
        backend.addUser("cy@example.com", "secret3", "Cy", "Moss");
        backend.addBike("ana@example.com", "SN100001");
        backend.addBike("cy@example.com", "SN100002");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");

        // Two requests are pending, each pushed with its own id, so accepting the older one must
        // leave the newer bike offer alone.
        push(host, "FRIEND_REQUEST", "Bo Lind", backend.sendFriendRequest("bo@example.com", "ana@example.com"));
        String offer = backend.offerBike("cy@example.com", "ana@example.com");
        push(host, "BIKE_SHARE", "Cy Moss", offer);
        assertEquals(2, notifications().size());

        notifications().getNotification(200).actions[0].actionIntent.send();
        host.settle();
        assertEquals(Collections.singleton("bo@example.com"), backend.friendsOf("ana@example.com"));
        // The bike offer stays pending, and its notification under 300 is still shown.
        assertEquals("pending", backend.bikeRequestStatus(offer));
        assertNotNull(notifications().getNotification(300));
    }

    @Test
    public void acceptOnAWithdrawnRequestDropsItsStoredRow() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addUser("bo@example.com", "secret2", "Bo", "Lind");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        String requestId = backend.sendFriendRequest("bo@example.com", "ana@example.com");
        push(host, "FRIEND_REQUEST", "Bo Lind", requestId);
        assertEquals(1, storedNotifications());
        // The request is withdrawn on the server after the push, so the later accept targets a
        // request that no longer exists.
        backend.withdrawFriendRequest(requestId);

        notifications().getNotification(200).actions[0].actionIntent.send();
        host.settle();
        // The stored row is dropped anyway, and no friendship is created.
        assertEquals(0, storedNotifications());
        assertEquals(Collections.emptySet(), backend.friendsOf("ana@example.com"));
    }

    @Test
    public void acceptedRequestPushIsShownAndRefreshesTheFriendsList() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addUser("bo@example.com", "secret2", "Bo", "Lind");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        // The friends list is opened first so its refresh can be seen on screen.
        host.current().findViewById(R.id.social).performClick();
        host.settle();
        host.current().findViewById(R.id.social_menu).findViewById(R.id.friends).performClick();
        host.settle();

        // The friendship exists on the server before the accepted push, so the reload that type
        // 201 triggers finds the new friend.
        backend.addFriends("bo@example.com", "ana@example.com");
        push(host, "FRIEND_REQUEST_ACCEPTED", "Bo Lind", "any");
        assertNotNull(notifications().getNotification(201));
        assertTrue(host.describe(), host.describe().contains("Bo Lind"));
    }

    @Test
    public void aShareRevokePushAfterTheServerEndedTheSessionAsksForTheBikeListAtMostTwice() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        int before = Collections.frequency(backend.received(), "GET /api/v1/users/me/serials");
        // Ending the user's sessions on the server means the app's next authorised calls are
        // refused while the revoke push asks for the bike list.
        backend.endSessions("ana@example.com");

        push(host, "BIKE_SHARE_REVOKE", "Bo Lind", "any");
        int asked = Collections.frequency(backend.received(), "GET /api/v1/users/me/serials") - before;
        // Only requests made after the baseline count; more than two means the bike-list request
        // is repeated past that limit.
        assertTrue("bike list asked " + asked + " times", asked <= 2);
    }

    /** Delivers a push message as Google Play services would: it starts the app's GCM listener service. */
    private static void push(AppHost host, String type, String from, String requestId) {
        Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GiBikeGCMService.class)
                .putExtra("from", "1234567890")
                .putExtra("loc-key", type)
                .putExtra("loc-args", "[\"" + from + "\"]")
                .putExtra("extra", "{\"noti-id\":\"" + requestId + "\",\"user-id\":\"u\"}");
        app.startService(message);
        // settle() runs the service and the work it posts before the caller checks notifications.
        host.settle();
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Counts every push row the app has kept, through its content provider; try-with-resources
     * closes the cursor.
     */
    private static int storedNotifications() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                NotificationPersistenceContract.NotificationEntry.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }
}
