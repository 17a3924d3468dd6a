/*
 * Exposes the single Application given to the constructor as both the Application and the Context
 * binding. It also builds the scanner, device and location objects from that Context.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.app.Application;
import android.content.Context;

import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeDevice;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikesScanner;
import com.melleto.gibikeapp.application.util.LocationService;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Application-wide bindings. The Context binding is the application itself, so objects built from
 * it never hold an activity.
 */
@Module
public class ApplicationModule {

    /**
     * This field is never reassigned, so every Context and Application binding returns this same
     * object.
     */
    private final Application application;

    /**
     * The argument is not checked for null here. A null would reach the factories for
     * provideContext() and provideApplication(), which reject it with NullPointerException.
     */
    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return application;
    }

    @Provides
    @Singleton
    Application provideApplication() {
        return application;
    }

    /**
     * Unscoped: BluetoothInteractor, the only consumer, is itself a singleton and asks once.
     */
    @Provides
    GiBikesScanner provideGiBikeScanner(Context context) {
        return new GiBikesScanner(context);
    }

    /**
     * There is no scope annotation, so each request for a GiBikeDevice constructs a new one from
     * the Context.
     */
    @Provides
    GiBikeDevice provideGiBikeDevice(Context context) {
        return new GiBikeDevice(context);
    }

    @Provides
    @Singleton
    LocationService provideLocationService(Context application) {
        return new LocationService(application);
    }
}
