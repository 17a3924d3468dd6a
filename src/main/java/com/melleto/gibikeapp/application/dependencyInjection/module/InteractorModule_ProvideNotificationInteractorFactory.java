/*
 * Resolves a Bus and passes it to InteractorModule.provideNotificationInteractor on each get(). A
 * null interactor from the module becomes a NullPointerException.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.presenter.interactor.NotificationInteractor;
import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a NotificationInteractor on each get(). Caching for Singleton scope sits outside this
 * factory.
 */
public final class InteractorModule_ProvideNotificationInteractorFactory implements Factory<NotificationInteractor> {
  private final InteractorModule module;
  /**
   * The interactor receives whatever Bus this provider returns. With Otto, it shares events with
   * other components only if they hold that same Bus.
   */
  private final Provider<Bus> busProvider;

  public InteractorModule_ProvideNotificationInteractorFactory(InteractorModule module, Provider<Bus> busProvider) {  
    assert module != null;
    this.module = module;
    assert busProvider != null;
    // The assert runs only with assertions enabled; otherwise a null provider fails on the first
    // get().
    this.busProvider = busProvider;
  }

  @Override
  public NotificationInteractor get() {  
    // The bus is requested before the module method runs, so a failing bus provider stops the call
    // early.
    return Preconditions.checkNotNull(
        module.provideNotificationInteractor(busProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<NotificationInteractor> create(InteractorModule module, Provider<Bus> busProvider) {  
    return new InteractorModule_ProvideNotificationInteractorFactory(module, busProvider);
  }
}
