/*
 * Builds a new SerialPresenter on each get() from the shared-preferences and serial-interactor
 * providers. The view is not supplied here and must be set on the presenter afterwards with
 * setView.
 */
package com.melleto.gibikeapp.presenter;

import android.content.SharedPreferences;

import com.melleto.gibikeapp.presenter.interactor.SerialInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SerialPresenter_Factory implements Factory<SerialPresenter> {
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<SerialInteractor> interactorProvider;

  /**
   * The null checks apply only when Java assertions are enabled.
   */
  public SerialPresenter_Factory(Provider<SharedPreferences> preferencesProvider, Provider<SerialInteractor> interactorProvider) {  
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public SerialPresenter get() {  
    return new SerialPresenter(preferencesProvider.get(), interactorProvider.get());
  }

  public static Factory<SerialPresenter> create(Provider<SharedPreferences> preferencesProvider, Provider<SerialInteractor> interactorProvider) {  
    return new SerialPresenter_Factory(preferencesProvider, interactorProvider);
  }
}
