// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk 4.x): FacebookSdk.
// Sign-in and sharing are not rebuilt here, so there is nothing to set up: initializing does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
