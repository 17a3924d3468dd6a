/*
 * Single-instance enum Factory; each get() returns a new CityInteractor.
 */
package com.melleto.gibikeapp.presenter.interactor;

import dagger.internal.Factory;

public enum CityInteractor_Factory implements Factory<CityInteractor> {
  INSTANCE;

  @Override public CityInteractor get() {  
    return new CityInteractor();
  }

  public static Factory<CityInteractor> create() {  
    return INSTANCE;
  }
}
