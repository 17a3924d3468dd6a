/*
 * Supplies the app's nine data repositories to Dagger, each constructed from the Context the
 * component resolves for the method's parameter. Every provider is @Singleton, so within one
 * component each repository type is built once and shared by all its users.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.model.data.city.CityRepository;
import com.melleto.gibikeapp.model.data.country.CountryRepository;
import com.melleto.gibikeapp.model.data.firmware.FirmwareRepository;
import com.melleto.gibikeapp.model.data.notification.NotificationRepository;
import com.melleto.gibikeapp.model.data.trackpoint.TrackPointRepository;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.data.userroute.UserRouteRepository;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.data.usertrack.UserTrackRepository;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * One local repository of each kind per application component.
 */
@Module
public class RepositoryModule {

    /**
     * Holds no state, so any instance of the module behaves the same.
     */
    public RepositoryModule() {
    }

    /**
     * Dagger binds by return type, not by method name. The name only sets the generated factory
     * class, as provideUserSerialRepository gives
     * RepositoryModule_ProvideUserSerialRepositoryFactory, so renaming a method renames its
     * factory.
     */
    @Provides
    @Singleton
    UserSerialRepository provideUserSerialRepository(Context context) {
        return new UserSerialRepository(context);
    }

    @Provides
    @Singleton
    UserRepository provideUserRepository(Context context) {
        return new UserRepository(context);
    }

    @Provides
    @Singleton
    FirmwareRepository provideFirmwareRepository(Context context) {
        return new FirmwareRepository(context);
    }

    /**
     * From here on the methods drop the provide prefix, and so do their factories, e.g.
     * RepositoryModule_TrackPointRepositoryFactory.
     */
    @Provides
    @Singleton
    TrackPointRepository trackPointRepository(Context context) {
        return new TrackPointRepository(context);
    }

    @Provides
    @Singleton
    UserTrackRepository userTrackRepository(Context context) {
        return new UserTrackRepository(context);
    }

    @Provides
    @Singleton
    CountryRepository countryRepository(Context context) {
        return new CountryRepository(context);
    }

    @Provides
    @Singleton
    CityRepository cityRepository(Context context) {
        return new CityRepository(context);
    }

    @Provides
    @Singleton
    UserRouteRepository userRouteRepository(Context context) {
        return new UserRouteRepository(context);
    }

    @Provides
    @Singleton
    NotificationRepository notificationRepository(Context context) {
        return new NotificationRepository(context);
    }
}
