/*
 * Lifecycle hooks a presenter implements: create, resume, pause and destroy.
 */
package com.melleto.gibikeapp.presenter;

import android.os.Bundle;

public interface Presenter {
    void onCreate(Bundle bundle);
    void onResume();
    void onPause();
    void onDestroy();

}
