/*
 * String constants used as intent extra keys and values; as interface fields they are implicitly
 * public static final.
 */
package com.melleto.gibikeapp.view.activity;

public interface MainActivityExtras {
    String EXTRA_SERIAL = "serial";

    String EXTRA_START_FRAGMENT = "EXTRA_START_FRAGMENT";

    String EXTRA_START_FRAGMENT_SOCIAL_PROFILE_MY_GIBIKES =
            "EXTRA_START_FRAGMENT_SOCIAL_PROFILE_MY_GIBIKES";

    String EXTRA_START_FRAGMENT_SOCIAL_NOTIFICATIONS_DETAIL =
            "EXTRA_START_FRAGMENT_SOCIAL_NOTIFICATIONS_DETAIL";
}
