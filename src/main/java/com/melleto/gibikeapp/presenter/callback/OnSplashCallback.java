/*
 * Asks the receiver to open a given activity class with bundled data.
 */
package com.melleto.gibikeapp.presenter.callback;

import android.os.Bundle;

public interface OnSplashCallback {
    void navigateTo(Class targetActivity, Bundle data);
}
