/*
 * Registers each fragment on the application's event bus in onCreate and unregisters it in
 * onDestroy, so a subclass's @Subscribe methods get events only while it is alive. The bus is
 * taken lazily from the application component and cleared on unregister.
 */
package com.melleto.gibikeapp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.util.Logger;
import com.squareup.otto.Bus;

public class BaseFragment extends Fragment {

    protected Bus bus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBus();

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        unregisterBus();
        super.onDestroy();
    }

    private void registerBus() {
        if (bus == null) {
            bus = GiBikeApplication.instance(getActivity()).provideApplicationComponent().bus();
        }
        try {
            // Any exception from register, such as one raised by registering the same object
            // twice, is logged and not thrown.
            bus.register(this);
        } catch (Exception e) {
            Logger.LOGE(getClass().getSimpleName(), "Register Exception", e);
        }
    }

    private void unregisterBus() {
        if (bus != null) {
            bus.unregister(this);
            // Cleared so that a later registerBus fetches the bus again.
            bus = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registers again when a result comes back; if the fragment is already registered, the
        // exception is caught and logged in registerBus.
        registerBus();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
