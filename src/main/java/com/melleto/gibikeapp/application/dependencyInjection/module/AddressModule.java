/*
 * Hands out the AddressView given to its constructor; the constructor accepts null, which only
 * fails later when a factory null-checks the provided value.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.view.viewInterfaces.AddressView;

import dagger.Module;
import dagger.Provides;

/**
 * Module for Address Scope
 */

@Module
public class AddressModule {
    private final AddressView view;

    public AddressModule(AddressView view) {
        this.view = view;
    }
    @Provides
    AddressView AddressModule() {
        return view;
    }
}
