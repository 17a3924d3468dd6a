/*
 * Plain JUnit checks, run without Robolectric, of Utils' static hex conversions and of its mapping
 * from push keys to action and notification types.
 */
package com.melleto.gibikeapp.application.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * The hex rules the Bluetooth serial check rests on, and the push type mapping GiBikeGCMService
 * and NotificationRequestService share.
 */
public class UtilsTest {

    @Test
    public void serialSurvivesTheRoundTripTheBikeEchoesBack() {
        // GiBikeConnectController and FirmwareWriteSerialProcessHandler write
        // hexStringToByteArray(serial); the echo is checked with bytesToHex(echo).equalsIgnoreCase(serial).
        String serial = "0a1B2c3D4e5F60718293";
        // Digits are decoded in pairs whatever their case, so twenty digits give ten bytes: "0a"
        // becomes 0x0A and "82" becomes (byte) 0x82.
        byte[] bytes = Utils.hexStringToByteArray(serial);
        assertArrayEquals(new byte[]{0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F, 0x60, 0x71, (byte) 0x82, (byte) 0x93}, bytes);
        // Encoding back is always uppercase, so mixed-case serials match only because callers
        // compare with equalsIgnoreCase.
        assertEquals("0A1B2C3D4E5F60718293", Utils.bytesToHex(bytes));
    }

    @Test
    public void bytesToHexIsUppercaseTwoDigitsPerByteWithoutSeparators() {
        // The MAIN state table is keyed by strings such as "0A" and "0000".
        assertEquals("0A", Utils.bytesToHex(new byte[]{0x0A}));
        assertEquals("0000", Utils.bytesToHex(new byte[]{0x00, 0x00}));
        // 0xFF and 0x80 are negative as Java bytes yet encode as "FF" and "80", so no sign
        // extension leaks into the text.
        assertEquals("FF7F80", Utils.bytesToHex(new byte[]{(byte) 0xFF, 0x7F, (byte) 0x80}));
    }

    @Test
    public void bytesToHexOfNothingIsEmpty() {
        // Callers test an unread characteristic with .isEmpty().
        assertEquals("", Utils.bytesToHex(null));
        assertEquals("", Utils.bytesToHex(new byte[0]));
    }

    @Test
    public void requestsAreAnsweredWithTheTypesNotificationRequestServiceHandles() {
        String[] keys = {"FRIEND_REQUEST", "BIKE_SHARE", "BIKE_BORROW", "SHARE_ROUTE"};
        int[] types = {200, 300, 400, 500};
        for (int i = 0; i < keys.length; i++) {
            // Every request key shares action type 1000, while notification types step by 100 from
            // 200.
            assertEquals(keys[i], 1000, Utils.getNotificationActionType(keys[i]));
            assertEquals(keys[i], types[i], Utils.getNotificationType(keys[i]));
        }
    }

    @Test
    public void acceptedRequestsRefreshDataWithTheirX01Types() {
        // GiBikeGCMService posts FriendsUpdatedEvent for 201 and resyncs bikes for 301 and 401.
        String[] keys = {"FRIEND_REQUEST_ACCEPTED", "BIKE_SHARE_ACCEPTED", "BIKE_BORROW_ACCEPTED"};
        int[] types = {201, 301, 401};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], 1001, Utils.getNotificationActionType(keys[i]));
            assertEquals(keys[i], types[i], Utils.getNotificationType(keys[i]));
        }
    }

    @Test
    public void revokeIsSilentAndUnknownKeysAreDropped() {
        assertEquals(1002, Utils.getNotificationActionType("BIKE_SHARE_REVOKE"));
        // Unknown keys must get none of the three handled action types, whatever value they do
        // get.
        for (String key : new String[]{"SOMETHING_ELSE", "PROFILE_UPDATE"}) {
            int action = Utils.getNotificationActionType(key);
            assertNotEquals(key, 1000, action);
            assertNotEquals(key, 1001, action);
            assertNotEquals(key, 1002, action);
        }
    }
}
