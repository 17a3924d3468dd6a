/*
 * Builds SerialInteractorImp for the Dagger graph. It fetches the five constructor dependencies
 * from their providers, constructs the instance and then applies the members injector to it. get()
 * makes a new instance on every call; the factory itself keeps no cached instance.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;
import android.content.SharedPreferences;

import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SerialInteractorImp_Factory implements Factory<SerialInteractorImp> {
  private final MembersInjector<SerialInteractorImp> serialInteractorImpMembersInjector;
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;
  private final Provider<Context> contextProvider;
  private final Provider<Bus> busProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<UserSerialRepository> userSerialRepositoryProvider;

  public SerialInteractorImp_Factory(
      MembersInjector<SerialInteractorImp> serialInteractorImpMembersInjector,
      Provider<GiBikeApiService> giBikeApiServiceProvider,
      Provider<Context> contextProvider,
      Provider<Bus> busProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<UserSerialRepository> userSerialRepositoryProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider is
    // stored and fails later in get().
    assert serialInteractorImpMembersInjector != null;
    this.serialInteractorImpMembersInjector = serialInteractorImpMembersInjector;
    assert giBikeApiServiceProvider != null;
    this.giBikeApiServiceProvider = giBikeApiServiceProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert userSerialRepositoryProvider != null;
    this.userSerialRepositoryProvider = userSerialRepositoryProvider;
  }

  @Override
  public SerialInteractorImp get() {
    // Each provider is queried on every call, in constructor parameter order. injectMembers then
    // applies any field or method injection and returns the same instance.
    return MembersInjectors.injectMembers(
        serialInteractorImpMembersInjector,
        new SerialInteractorImp(
            giBikeApiServiceProvider.get(),
            contextProvider.get(),
            busProvider.get(),
            preferencesProvider.get(),
            userSerialRepositoryProvider.get()));
  }

  /**
   * Static entry point that simply forwards to the constructor with the same arguments.
   */
  public static Factory<SerialInteractorImp> create(
      MembersInjector<SerialInteractorImp> serialInteractorImpMembersInjector,
      Provider<GiBikeApiService> giBikeApiServiceProvider,
      Provider<Context> contextProvider,
      Provider<Bus> busProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<UserSerialRepository> userSerialRepositoryProvider) {
    return new SerialInteractorImp_Factory(
        serialInteractorImpMembersInjector,
        giBikeApiServiceProvider,
        contextProvider,
        busProvider,
        preferencesProvider,
        userSerialRepositoryProvider);
  }
}
