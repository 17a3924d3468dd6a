/*
 * Creates the AddressInteractor by passing the Application from its provider to
 * InteractorModule.provideAddressInteractor. Each get repeats both steps and keeps nothing between
 * calls.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.app.Application;

import com.melleto.gibikeapp.presenter.interactor.AddressInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InteractorModule_ProvideAddressInteractorFactory implements Factory<AddressInteractor> {
  private final InteractorModule module;
  private final Provider<Application> applicationProvider;

  public InteractorModule_ProvideAddressInteractorFactory(InteractorModule module, Provider<Application> applicationProvider) {  
    // Both checks run only with assertions enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AddressInteractor get() {  
    // This throws NullPointerException with the message below if the module returns null.
    return Preconditions.checkNotNull(
        module.provideAddressInteractor(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<AddressInteractor> create(InteractorModule module, Provider<Application> applicationProvider) {  
    return new InteractorModule_ProvideAddressInteractorFactory(module, applicationProvider);
  }
}
