/*
 * Contract for the splash screen: a Context and navigation to a screen class.
 */
package com.melleto.gibikeapp.view.viewInterfaces;

import android.content.Context;
import android.os.Bundle;

public interface SplashView {
    Context getContext();

    void navigateTo(Class screen, Bundle bundle);
}
