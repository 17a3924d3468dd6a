/*
 * A Dagger factory: get() builds a NotificationRepository from the Context that contextProvider
 * supplies, then runs the members injector on that new instance before returning it. Each get()
 * call constructs a fresh repository, so any single-instance scoping must come from whatever wraps
 * this factory. create is the static entry point that pairs an injector with a context provider.
 */
package com.melleto.gibikeapp.model.data.notification;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class NotificationRepository_Factory
        implements Factory<NotificationRepository> {
    private final MembersInjector<NotificationRepository>
            notificationRepositoryMembersInjector;
    private final Provider<Context> contextProvider;

    public NotificationRepository_Factory(
            MembersInjector<NotificationRepository>
                    notificationRepositoryMembersInjector,
            Provider<Context> contextProvider) {
        // These null checks run only when assertions are enabled in the JVM. Otherwise a null
        // argument surfaces later, when get() dereferences it.
        assert notificationRepositoryMembersInjector != null;
        this.notificationRepositoryMembersInjector =
                notificationRepositoryMembersInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }
    @Override
    public NotificationRepository get() {
        return MembersInjectors.injectMembers(
                notificationRepositoryMembersInjector,
                new NotificationRepository(contextProvider.get()));
    }
    public static Factory<NotificationRepository> create(
            MembersInjector<NotificationRepository>
                    notificationRepositoryMembersInjector,
            Provider<Context> contextProvider) {
        return
                new NotificationRepository_Factory(
                        notificationRepositoryMembersInjector, contextProvider);
    }
}
