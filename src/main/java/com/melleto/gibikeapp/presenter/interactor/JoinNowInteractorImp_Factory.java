/*
 * Builds a new JoinNowInteractorImp on every get() call, reading a Context from the held provider
 * at that moment; create() wraps a provider in this factory.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class JoinNowInteractorImp_Factory
    implements Factory<JoinNowInteractorImp> {
  private final Provider<Context> contextProvider;

  public JoinNowInteractorImp_Factory(Provider<Context> contextProvider) {  
    // The null check only runs when assertions are enabled.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public JoinNowInteractorImp get() {  
    return new JoinNowInteractorImp(contextProvider.get());
  }

  public static Factory<JoinNowInteractorImp> create(Provider<Context> contextProvider) {  
    return new JoinNowInteractorImp_Factory(contextProvider);
  }
}
