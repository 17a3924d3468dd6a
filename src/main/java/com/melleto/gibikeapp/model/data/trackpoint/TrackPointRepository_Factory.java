/*
 * A Dagger factory: get() constructs a TrackPointRepository with the Context from contextProvider,
 * then passes it through the members injector before returning it. Each call yields a new
 * instance, so single-instance behaviour depends on the scoping that wraps this factory. The
 * static create method builds the factory from an injector and a provider.
 */
package com.melleto.gibikeapp.model.data.trackpoint;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class TrackPointRepository_Factory
        implements Factory<TrackPointRepository> {
    private final MembersInjector<TrackPointRepository>
            trackPointRepositoryMembersInjector;
    private final Provider<Context> contextProvider;

    public TrackPointRepository_Factory(
            MembersInjector<TrackPointRepository>
                    trackPointRepositoryMembersInjector,
            Provider<Context> contextProvider) {
        // These asserts are active only when assertions are enabled; otherwise a null provider
        // fails later, in get().
        assert trackPointRepositoryMembersInjector != null;
        this.trackPointRepositoryMembersInjector =
                trackPointRepositoryMembersInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }
    @Override
    public TrackPointRepository get() {
        return MembersInjectors.injectMembers(
                trackPointRepositoryMembersInjector,
                new TrackPointRepository(contextProvider.get()));
    }
    public static Factory<TrackPointRepository> create(
            MembersInjector<TrackPointRepository>
                    trackPointRepositoryMembersInjector,
            Provider<Context> contextProvider) {
        return
                new TrackPointRepository_Factory(
                        trackPointRepositoryMembersInjector, contextProvider);
    }
}
