/*
 * Stateless Dagger factory held in a single enum constant; each get() returns a new
 * ForgotPasswordInteractorImp, and create() returns INSTANCE.
 */
package com.melleto.gibikeapp.presenter.interactor;

import dagger.internal.Factory;

public enum ForgotPasswordInteractorImp_Factory implements Factory<ForgotPasswordInteractorImp> {
  INSTANCE;

  @Override
  public ForgotPasswordInteractorImp get() {  
    return new ForgotPasswordInteractorImp();
  }

  public static Factory<ForgotPasswordInteractorImp> create() {
    return INSTANCE;
  }
}
