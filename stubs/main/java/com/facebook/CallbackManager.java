// Stand-in for the Facebook Android SDK 4.x: CallbackManager.
// The real one routes the Facebook activity's result to the registered callbacks. The stand-in
// login button and share dialog start no activity and call their callbacks themselves, so there
// is never a result to route: onActivityResult handles nothing and says so.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
