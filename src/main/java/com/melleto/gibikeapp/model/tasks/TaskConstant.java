/*
 * Holds the Bundle keys and action strings that tasks and their callers share. Because Task
 * extends this interface, every task can use these names without qualification. The nested
 * interfaces group keys by feature, so the same short name, such as EXTRA_USER_URI, can appear in
 * several groups.
 */
package com.melleto.gibikeapp.model.tasks;

public interface TaskConstant {

    /**
     * SyncUserSerialsTask.execute reads the auth token under this key. The key strings use
     * different prefixes, so callers must put extras using these constants rather than rebuilding
     * the strings.
     */
    String EXTRA_TOKEN = "com.santext.gibike.EXTRA_TOKEN";
    String EXTRA_ERROR = "com.melleto.gibikeapp.EXTRA_ERROR";
    String EXTRA_REFRESH_TOKEN = "com.melleto.gibikeapp.EXTRA_REFRESH_TOKEN";


    /**
     * Keys used when passing profile, user and location data.
     */
    interface ProfileExtra {
        String EXTRA_USER_REQUEST = "com.melleto.gibikeapp.EXTRA_USER_REQUEST";
        String EXTRA_USER_URI = "com.melleto.gibikeapp.EXTRA_USER_URI";
        String EXTRA_COUNTRY = "com.melleto.gibikeapp.EXTRA_COUNTRY";
        String EXTRA_CITY = "com.melleto.gibikeapp.EXTRA_CITY";
    }

    /**
     * Keys that carry which serials need a firmware update and for which user.
     */
    interface FirmwareExtra {
        String EXTRA_SERIALS_TO_UPDATE = "com.melleto.gibike.EXTRA_SERIALS_TO_UPDATE";
        String EXTRA_USER_ID = "com.melleto.gibike.EXTRA_USER_ID";
    }

    interface RouteExtra {
        String EXTRA_USER_URI = "com.melleto.gibike.EXTRA_USER_URI";
        String EXTRA_INSERTED_ROUTE = "com.melleto.gibike.EXTRA_INSERTED_ROUTE";
    }

    interface StartExtra {
        String EXTRA_START_ACTIVITY_CLASS = "com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS";
        String EXTRA_COUNTRY_URI = "com.melleto.gibike.EXTRA_COUNTRY_URI";
        String EXTRA_CITY_URI = "com.melleto.gibike.EXTRA_CITY_URI";
        String EXTRA_USER_URI = "com.melleto.gibike.EXTRA_USER_URI";
    }

    /**
     * Includes both extra keys and intent action names for accepting or rejecting a request from a
     * notification.
     */
    interface NotificationExtra {
        String EXTRA_REQUEST_TYPE = "com.melleto.gibikeapp.EXTRA_REQUEST_TYPE";
        String EXTRA_REQUEST_ID = "com.melleto.gibikeapp.EXTRA_REQUEST_ID";
        String EXTRA_APP_ID = "com.melleto.gibike.EXTRA_APP_ID";
        String ACTION_REQUEST_ACCEPT = "com.melleto.gibikeapp.ACTION_REQUEST_ACCEPT";
        String ACTION_REQUEST_REJECT = "com.melleto.gibikeapp.ACTION_REQUEST_REJECT";
        String EXTRA_NOTIFICATION_ID = "com.melleto.gibikeapp.EXTRA_NOTIFICATION_ID";
    }

}
