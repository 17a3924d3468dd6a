/*
 * Dagger factory that builds a DeleteRouteInteractor on every get(). It pulls a Bus, Context and
 * UserRouteRepository from their providers and passes them to the constructor. It then runs the
 * members injector over the new object. create() is a static shorthand for the constructor.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;

import com.melleto.gibikeapp.model.data.userroute.UserRouteRepository;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DeleteRouteInteractor_Factory implements Factory<DeleteRouteInteractor> {
  private final MembersInjector<DeleteRouteInteractor> deleteRouteInteractorMembersInjector;
  private final Provider<Bus> busProvider;
  private final Provider<Context> contextProvider;
  private final Provider<UserRouteRepository> userRouteRepositoryProvider;

  public DeleteRouteInteractor_Factory(
      MembersInjector<DeleteRouteInteractor> deleteRouteInteractorMembersInjector,
      Provider<Bus> busProvider,
      Provider<Context> contextProvider,
      Provider<UserRouteRepository> userRouteRepositoryProvider) {
    // These checks run only when assertions are enabled; otherwise a null provider fails later,
    // inside get().
    assert deleteRouteInteractorMembersInjector != null;
    this.deleteRouteInteractorMembersInjector = deleteRouteInteractorMembersInjector;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert userRouteRepositoryProvider != null;
    this.userRouteRepositoryProvider = userRouteRepositoryProvider;
  }

  @Override
  public DeleteRouteInteractor get() {
    // The factory keeps no instance, so each call asks every provider again and returns a new
    // object. Members injection runs after construction, so anything it sets sees the
    // constructor-assigned fields.
    return MembersInjectors.injectMembers(
        deleteRouteInteractorMembersInjector,
        new DeleteRouteInteractor(
            busProvider.get(), contextProvider.get(), userRouteRepositoryProvider.get()));
  }

  /**
   * Equivalent to calling the constructor with the same four arguments.
   */
  public static Factory<DeleteRouteInteractor> create(
      MembersInjector<DeleteRouteInteractor> deleteRouteInteractorMembersInjector,
      Provider<Bus> busProvider,
      Provider<Context> contextProvider,
      Provider<UserRouteRepository> userRouteRepositoryProvider) {
    return new DeleteRouteInteractor_Factory(
        deleteRouteInteractorMembersInjector, busProvider, contextProvider,
        userRouteRepositoryProvider);
  }
}
