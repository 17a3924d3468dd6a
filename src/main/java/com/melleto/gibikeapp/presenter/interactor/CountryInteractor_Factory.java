/*
 * Enum Factory with one shared instance; each get() returns a fresh CountryInteractor.
 */
package com.melleto.gibikeapp.presenter.interactor;

import dagger.internal.Factory;

public enum CountryInteractor_Factory implements Factory<CountryInteractor> {
  INSTANCE;

  @Override public CountryInteractor get() {  
    return new CountryInteractor();
  }

  public static Factory<CountryInteractor> create() {  
    return INSTANCE;
  }
}
