/*
 * Adapts InteractorModule's provideUserPreferencesInteractor to Dagger's Factory interface. It
 * keeps the module and the Bus provider from construction and calls neither until get() runs.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.presenter.interactor.UserPreferencesInteractor;
import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a UserPreferencesInteractor around the Bus binding on each get().
 */
public final class InteractorModule_ProvideUserPreferencesInteractorFactory implements Factory<UserPreferencesInteractor> {
  private final InteractorModule module;
  private final Provider<Bus> busProvider;

  /**
   * The asserts take effect only when Java assertions are enabled. Without them a null argument
   * passes here and fails later, in get().
   */
  public InteractorModule_ProvideUserPreferencesInteractorFactory(InteractorModule module, Provider<Bus> busProvider) {  
    assert module != null;
    this.module = module;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public UserPreferencesInteractor get() {  
    // Each call builds a new interactor. If the module method returns null, this throws
    // NullPointerException with the message below, so the null never reaches an injected class.
    return Preconditions.checkNotNull(
        module.provideUserPreferencesInteractor(busProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<UserPreferencesInteractor> create(InteractorModule module, Provider<Bus> busProvider) {  
    return new InteractorModule_ProvideUserPreferencesInteractorFactory(module, busProvider);
  }
}
