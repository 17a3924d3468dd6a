/*
 * Produces an AddRemoveFriendsInteractor by taking the bus and the API service from their
 * providers and handing them, bus first, to InteractorModule.provideAddRemoveFriendsInteractor.
 * The factory keeps no instance, so each get runs the module method again. The single shared
 * instance that the module's @Singleton calls for depends on a caching wrapper outside this class.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.presenter.interactor.AddRemoveFriendsInteractor;
import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InteractorModule_ProvideAddRemoveFriendsInteractorFactory implements Factory<AddRemoveFriendsInteractor> {
  private final InteractorModule module;
  private final Provider<Bus> busProvider;
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;

  public InteractorModule_ProvideAddRemoveFriendsInteractorFactory(InteractorModule module, Provider<Bus> busProvider, Provider<GiBikeApiService> giBikeApiServiceProvider) {  
    // Enforced only when assertions are enabled; without them, nulls pass silently until get runs.
    assert module != null;
    this.module = module;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert giBikeApiServiceProvider != null;
    this.giBikeApiServiceProvider = giBikeApiServiceProvider;
  }

  @Override
  public AddRemoveFriendsInteractor get() {  
    // A null from the module throws NullPointerException with the message below, so injection
    // never receives null.
    return Preconditions.checkNotNull(
        module.provideAddRemoveFriendsInteractor(busProvider.get(), giBikeApiServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<AddRemoveFriendsInteractor> create(InteractorModule module, Provider<Bus> busProvider, Provider<GiBikeApiService> giBikeApiServiceProvider) {  
    return new InteractorModule_ProvideAddRemoveFriendsInteractorFactory(module, busProvider, giBikeApiServiceProvider);
  }
}
