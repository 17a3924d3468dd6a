/*
 * Assembles a DeleteRouteInteractor from three providers, the bus, a Context and the user route
 * repository, and passes their results in that order to
 * InteractorModule.provideDeleteRouteInteractor. Nothing is stored between calls: each get asks
 * every provider again and builds a new object unless the module or an outer wrapper reuses one.
 * create is an alternative to calling the constructor directly.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.model.data.userroute.UserRouteRepository;
import com.melleto.gibikeapp.presenter.interactor.DeleteRouteInteractor;
import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InteractorModule_ProvideDeleteRouteInteractorFactory implements Factory<DeleteRouteInteractor> {
  private final InteractorModule module;
  private final Provider<Bus> busProvider;
  private final Provider<Context> contextProvider;
  private final Provider<UserRouteRepository> userRouteRepositoryProvider;

  public InteractorModule_ProvideDeleteRouteInteractorFactory(InteractorModule module, Provider<Bus> busProvider, Provider<Context> contextProvider, Provider<UserRouteRepository> userRouteRepositoryProvider) {  
    // These asserts apply only when the JVM runs with assertions enabled; otherwise a null
    // provider shows up as an exception on the first get.
    assert module != null;
    this.module = module;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert userRouteRepositoryProvider != null;
    this.userRouteRepositoryProvider = userRouteRepositoryProvider;
  }

  @Override
  public DeleteRouteInteractor get() {  
    // Provider order here must match the module method's parameter order (bus, context,
    // repository); a null result throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideDeleteRouteInteractor(busProvider.get(), contextProvider.get(), userRouteRepositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<DeleteRouteInteractor> create(InteractorModule module, Provider<Bus> busProvider, Provider<Context> contextProvider, Provider<UserRouteRepository> userRouteRepositoryProvider) {  
    return new InteractorModule_ProvideDeleteRouteInteractorFactory(module, busProvider, contextProvider, userRouteRepositoryProvider);
  }
}
