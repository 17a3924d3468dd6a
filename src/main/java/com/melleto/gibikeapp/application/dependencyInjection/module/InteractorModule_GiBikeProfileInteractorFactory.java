/*
 * Builds a GiBikeProfileInteractor whenever get is called. It draws the API service, the bus and
 * the user serial repository from their providers and passes them, in that order, to
 * InteractorModule.giBikeProfileInteractor. That binding has no scope, so each get yields a fresh
 * interactor unless a wrapper outside this class caches it. The static create method only wraps
 * the constructor.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.presenter.interactor.GiBikeProfileInteractor;
import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InteractorModule_GiBikeProfileInteractorFactory implements Factory<GiBikeProfileInteractor> {
  private final InteractorModule module;
  private final Provider<GiBikeApiService> servicesProvider;
  private final Provider<Bus> busProvider;
  private final Provider<UserSerialRepository> userSerialRepositoryProvider;

  public InteractorModule_GiBikeProfileInteractorFactory(InteractorModule module, Provider<GiBikeApiService> servicesProvider, Provider<Bus> busProvider, Provider<UserSerialRepository> userSerialRepositoryProvider) {  
    // These four asserts are active only under -ea; with assertions off, a null argument is kept
    // and only fails when get dereferences it.
    assert module != null;
    this.module = module;
    assert servicesProvider != null;
    this.servicesProvider = servicesProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert userSerialRepositoryProvider != null;
    this.userSerialRepositoryProvider = userSerialRepositoryProvider;
  }

  @Override
  public GiBikeProfileInteractor get() {  
    // The three providers are asked left to right on every call. A null from the module becomes a
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.giBikeProfileInteractor(servicesProvider.get(), busProvider.get(), userSerialRepositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<GiBikeProfileInteractor> create(InteractorModule module, Provider<GiBikeApiService> servicesProvider, Provider<Bus> busProvider, Provider<UserSerialRepository> userSerialRepositoryProvider) {  
    return new InteractorModule_GiBikeProfileInteractorFactory(module, servicesProvider, busProvider, userSerialRepositoryProvider);
  }
}
