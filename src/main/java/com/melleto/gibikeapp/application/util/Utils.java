package com.melleto.gibikeapp.application.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.view.fragment.FriendRequestDetailFragment;
import com.melleto.gibikeapp.view.fragment.LoanGiBikeRequestDetailFragment;
import com.melleto.gibikeapp.view.fragment.ShareGiBikeRequestDetailFragment;
import com.melleto.gibikeapp.view.fragment.ShareRouteRequestDetailFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared across the app: hex and byte conversions for the Bluetooth code, data-URI
 * images and firmware, date formats, notification type mapping, the stored user id and a few
 * view and unit conversions.
 */
public final class Utils {

    private static final String TAG = Logger.makeLogTag(Utils.class);

    /**
     * Preference key of the id of the last logged-in user, beside the tokens' keys.
     */
    private static final String PREFERENCE_LATEST_USER_ID = "com.santext.gibike.LATEST_USER_ID";

    /**
     * Notification action types, as GiBikeGCMService dispatches them: 1000 is a request the user
     * answers (accept/reject actions), 1001 an answer to the user's own request (plain
     * notification after a data refresh) and 1002 a silent data change.
     */
    private static final int NOTIFICATION_ACTION_REQUEST = 1000;
    private static final int NOTIFICATION_ACTION_INFO = 1001;
    private static final int NOTIFICATION_ACTION_SILENT = 1002;

    /**
     * Notification types. The request types (x00) are the ones NotificationRequestService answers;
     * x01 is the accepted variant of the same request.
     */
    private static final int NOTIFICATION_TYPE_FRIEND_REQUEST = 200;
    private static final int NOTIFICATION_TYPE_FRIEND_REQUEST_ACCEPTED = 201;
    private static final int NOTIFICATION_TYPE_BIKE_SHARE = 300;
    private static final int NOTIFICATION_TYPE_BIKE_SHARE_ACCEPTED = 301;
    private static final int NOTIFICATION_TYPE_BIKE_SHARE_REVOKE = 302;
    private static final int NOTIFICATION_TYPE_BIKE_BORROW = 400;
    private static final int NOTIFICATION_TYPE_BIKE_BORROW_ACCEPTED = 401;
    private static final int NOTIFICATION_TYPE_SHARE_ROUTE = 500;
    private static final int NOTIFICATION_TYPE_FIRMWARE_UPDATE = 600;

    /**
     * Returned for a request type (loc-key) this app does not know.
     */
    private static final int NOTIFICATION_UNKNOWN = -1;

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private Utils() {
    }

    /**
     * Uppercase hex, two digits per byte, no separators: {0x0A, (byte) 0xFF} gives "0AFF". Null or
     * empty input gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_DIGITS[v >>> 4];
            hexChars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reverse of bytesToHex, either case: "0aFF" gives {0x0A, (byte) 0xFF}. The string must hold
     * an even number of hex digits.
     */
    public static byte[] hexStringToByteArray(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Hex for logs, one byte per group: {0x00, 0x0C, 0x00} gives "00 0C 00".
     */
    public static String toHex(byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(HEX_DIGITS[(b & 0xFF) >>> 4]).append(HEX_DIGITS[b & 0x0F]);
            }
        }
        return sb.toString();
    }

    /**
     * Whole megabytes in a byte count, rounded down: 2097152 gives 2, 3145727 gives 2.
     */
    public static long bytesToMeg(long bytes) {
        return bytes / (1024L * 1024L);
    }

    /**
     * Encodes the bitmap as a JPEG data URI ("data:image/jpeg;base64,..."), the form the backend
     * takes for avatars and covers.
     */
    public static String buildBaseDataUri(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return "data:image/jpeg;base64," + Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes a base64 image, with or without its "data:...;base64," prefix. Returns null when the
     * bytes are not an image.
     */
    public static Bitmap buildFromBaseDataUri(String dataUri) {
        byte[] bytes = Base64.decode(stripDataUriPrefix(dataUri), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The firmware arrives as a base64 data URI of an Intel HEX file; this returns the file's text.
     */
    public static String buildFirmwareFromDataUri(String dataUri) {
        byte[] bytes = Base64.decode(stripDataUriPrefix(dataUri), Base64.DEFAULT);
        return new String(bytes, Charset.forName("US-ASCII"));
    }

    private static String stripDataUriPrefix(String dataUri) {
        final int comma = dataUri.indexOf(',');
        return comma >= 0 ? dataUri.substring(comma + 1) : dataUri;
    }

    /**
     * Scales the bitmap down so that its longer side is at most maxSize, keeping its proportions.
     * A bitmap already within the limit is returned as is.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        float ratio = (float) width / (float) height;
        if (ratio > 1) {
            width = maxSize;
            height = Math.max(1, Math.round(maxSize / ratio));
        } else {
            height = maxSize;
            width = Math.max(1, Math.round(maxSize * ratio));
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Reads the image behind the content URI, subsampled to about maxSize while decoding, then
     * scaled so its longer side is at most maxSize. Returns null if the image cannot be read.
     */
    public static Bitmap resizeBitmap(Uri uri, int maxSize, Context context) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream input = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(input, null, bounds);
            if (input != null) {
                input.close();
            }

            int sampleSize = 1;
            while (bounds.outWidth / (sampleSize * 2) >= maxSize
                    && bounds.outHeight / (sampleSize * 2) >= maxSize) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            input = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            if (input != null) {
                input.close();
            }
            return bitmap != null ? resizeBitmap(bitmap, maxSize) : null;
        } catch (IOException e) {
            Logger.LOGE(TAG, "resizeBitmap " + uri, e);
            return null;
        }
    }

    /**
     * Day format used to show dates, e.g. 31/12/2016. A new instance each call, so callers may set
     * its time zone.
     */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    }

    /**
     * Day and time format used to show loan and share periods, e.g. 31/12/2016 18:30.
     */
    public static SimpleDateFormat getDateHourFormat() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    }

    /**
     * Shorter day and time format of the bike list's "with me until" text, e.g. 31/12 18:30.
     */
    public static SimpleDateFormat getDateHourFormatForSharedGibikeItem() {
        return new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault());
    }

    /**
     * Birthday format sent to the backend when the profile is updated, e.g. 2016-12-31.
     */
    public static SimpleDateFormat getDateFormatForUpdateProfile() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    /**
     * Full years from the birth date until today, as text: "0" for a date less than a year ago.
     */
    public static String getAges(Date birthDate) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar today = Calendar.getInstance();
        int years = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return String.valueOf(Math.max(0, years));
    }

    /**
     * First letter in upper case, the rest unchanged: "male" gives "Male". Null or empty is
     * returned as is.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static boolean isValidEmail(String email) {
        return email != null && !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Same check as NetworkUtils.isConnected.
     */
    public static boolean isOnline(Context context) {
        return NetworkUtils.isConnected(context);
    }

    /**
     * Throws NullPointerException when the reference is null; returns it otherwise.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Rounds to the given decimal places, as UnitUtils.round.
     */
    public static double round(double value, int places) {
        return UnitUtils.round(value, places);
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Hides the soft keyboard shown for the view.
     */
    public static void forceHide(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Id of the last logged-in user, or null if none was ever stored; "" after logout.
     */
    public static String getLatestUserId(SharedPreferences preferences) {
        return preferences.getString(PREFERENCE_LATEST_USER_ID, null);
    }

    /**
     * Stores the id read back by getLatestUserId; "" marks that nobody is logged in.
     */
    public static void updateLastUserId(SharedPreferences preferences, String userId) {
        preferences.edit().putString(PREFERENCE_LATEST_USER_ID, userId).apply();
    }

    /**
     * Action type of a push request type (loc-key): 1000 for requests to answer, 1001 for answers
     * to the user's own requests, 1002 for silent changes, -1 for anything else.
     */
    public static int getNotificationActionType(String requestType) {
        switch (getNotificationType(requestType)) {
            case NOTIFICATION_TYPE_FRIEND_REQUEST:
            case NOTIFICATION_TYPE_BIKE_SHARE:
            case NOTIFICATION_TYPE_BIKE_BORROW:
            case NOTIFICATION_TYPE_SHARE_ROUTE:
                return NOTIFICATION_ACTION_REQUEST;
            case NOTIFICATION_TYPE_FRIEND_REQUEST_ACCEPTED:
            case NOTIFICATION_TYPE_BIKE_SHARE_ACCEPTED:
            case NOTIFICATION_TYPE_BIKE_BORROW_ACCEPTED:
                return NOTIFICATION_ACTION_INFO;
            case NOTIFICATION_TYPE_BIKE_SHARE_REVOKE:
                return NOTIFICATION_ACTION_SILENT;
            default:
                return NOTIFICATION_UNKNOWN;
        }
    }

    /**
     * Numeric type of a request type (loc-key, or the request_type column of a stored
     * notification). The request types match NotificationRequestService's switch: 200 friend, 300
     * bike share, 400 bike borrow, 500 route share. -1 for an unknown or null type.
     */
    public static int getNotificationType(String requestType) {
        if (requestType == null) {
            return NOTIFICATION_UNKNOWN;
        }
        switch (requestType) {
            case "FRIEND_REQUEST":
                return NOTIFICATION_TYPE_FRIEND_REQUEST;
            case "FRIEND_REQUEST_ACCEPTED":
                return NOTIFICATION_TYPE_FRIEND_REQUEST_ACCEPTED;
            case "BIKE_SHARE":
                return NOTIFICATION_TYPE_BIKE_SHARE;
            case "BIKE_SHARE_ACCEPTED":
                return NOTIFICATION_TYPE_BIKE_SHARE_ACCEPTED;
            case "BIKE_SHARE_REVOKE":
                return NOTIFICATION_TYPE_BIKE_SHARE_REVOKE;
            case "BIKE_BORROW":
                return NOTIFICATION_TYPE_BIKE_BORROW;
            case "BIKE_BORROW_ACCEPTED":
                return NOTIFICATION_TYPE_BIKE_BORROW_ACCEPTED;
            case "SHARE_ROUTE":
                return NOTIFICATION_TYPE_SHARE_ROUTE;
            case "FIRMWARE_UPDATE":
                return NOTIFICATION_TYPE_FIRMWARE_UPDATE;
            default:
                return NOTIFICATION_UNKNOWN;
        }
    }

    /**
     * Title shown for the request type; "" for a type that has none.
     */
    public static CharSequence getNotificationTitle(String requestType, Context context) {
        switch (getNotificationType(requestType)) {
            case NOTIFICATION_TYPE_FRIEND_REQUEST:
                return context.getText(R.string.notification_friend_request_title);
            case NOTIFICATION_TYPE_FRIEND_REQUEST_ACCEPTED:
                return context.getText(R.string.notification_friend_request_accepted_title);
            case NOTIFICATION_TYPE_BIKE_SHARE:
                return context.getText(R.string.notification_bike_share_title);
            case NOTIFICATION_TYPE_BIKE_SHARE_ACCEPTED:
                return context.getText(R.string.notification_bike_share_accepted_title);
            case NOTIFICATION_TYPE_BIKE_BORROW:
                return context.getText(R.string.notification_bike_borrow_title);
            case NOTIFICATION_TYPE_BIKE_BORROW_ACCEPTED:
                return context.getText(R.string.notification_bike_borrow_accepted_title);
            case NOTIFICATION_TYPE_SHARE_ROUTE:
                return context.getText(R.string.notification_share_route_title);
            case NOTIFICATION_TYPE_FIRMWARE_UPDATE:
                return context.getText(R.string.notification_firmware_update_title);
            default:
                return "";
        }
    }

    /**
     * Message shown for the request type, naming the other user (fromName may be null for types
     * that name nobody, such as a firmware update); "" for a type that has none.
     */
    public static CharSequence getNotificationMessage(String requestType, String fromName, Context context) {
        switch (getNotificationType(requestType)) {
            case NOTIFICATION_TYPE_FRIEND_REQUEST:
                return context.getString(R.string.notification_friend_request_message, fromName);
            case NOTIFICATION_TYPE_FRIEND_REQUEST_ACCEPTED:
                return context.getString(R.string.notification_friend_request_accepted_message, fromName);
            case NOTIFICATION_TYPE_BIKE_SHARE:
                return context.getString(R.string.notification_bike_share_message, fromName);
            case NOTIFICATION_TYPE_BIKE_SHARE_ACCEPTED:
                return context.getString(R.string.notification_bike_share_accepted_message, fromName);
            case NOTIFICATION_TYPE_BIKE_BORROW:
                return context.getString(R.string.notification_bike_borrow_message, fromName);
            case NOTIFICATION_TYPE_BIKE_BORROW_ACCEPTED:
                return context.getString(R.string.notification_bike_borrow_accepted_message, fromName);
            case NOTIFICATION_TYPE_SHARE_ROUTE:
                return context.getString(R.string.notification_share_route_message, fromName);
            case NOTIFICATION_TYPE_FIRMWARE_UPDATE:
                return context.getText(R.string.notification_firmware_update_message);
            default:
                return "";
        }
    }

    /**
     * Detail screen of a stored request notification, with the notification row's URI in its
     * arguments under "com.melleto.gibikeapp.EXTRA_NOTIFICATION_URI". Null for a type without
     * one.
     */
    public static Fragment getNotificationDetailScreen(String requestType, Uri notificationUri) {
        Fragment fragment;
        switch (getNotificationType(requestType)) {
            case NOTIFICATION_TYPE_FRIEND_REQUEST:
                fragment = new FriendRequestDetailFragment();
                break;
            case NOTIFICATION_TYPE_BIKE_SHARE:
                fragment = new ShareGiBikeRequestDetailFragment();
                break;
            case NOTIFICATION_TYPE_BIKE_BORROW:
                fragment = new LoanGiBikeRequestDetailFragment();
                break;
            case NOTIFICATION_TYPE_SHARE_ROUTE:
                fragment = new ShareRouteRequestDetailFragment();
                break;
            default:
                return null;
        }
        Bundle args = new Bundle();
        args.putParcelable("com.melleto.gibikeapp.EXTRA_NOTIFICATION_URI", notificationUri);
        fragment.setArguments(args);
        return fragment;
    }
}
