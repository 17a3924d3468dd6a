/*
 * Builds SelectAddressPresenter instances for Dagger's Factory interface. It keeps providers for
 * the view and the address interactor, and each get() builds a new presenter from fresh values of
 * both.
 */
package com.melleto.gibikeapp.presenter;

import com.melleto.gibikeapp.presenter.interactor.AddressInteractor;
import com.melleto.gibikeapp.view.viewInterfaces.AddressView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SelectAddressPresenter_Factory implements Factory<SelectAddressPresenter> {
  private final Provider<AddressView> viewProvider;
  private final Provider<AddressInteractor> addressInteractorProvider;

  /**
   * The asserts run only when Java assertions are enabled. Otherwise null providers are stored and
   * fail later in get().
   */
  public SelectAddressPresenter_Factory(Provider<AddressView> viewProvider, Provider<AddressInteractor> addressInteractorProvider) {  
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert addressInteractorProvider != null;
    this.addressInteractorProvider = addressInteractorProvider;
  }

  @Override
  public SelectAddressPresenter get() {  
    return new SelectAddressPresenter(viewProvider.get(), addressInteractorProvider.get());
  }

  public static Factory<SelectAddressPresenter> create(Provider<AddressView> viewProvider, Provider<AddressInteractor> addressInteractorProvider) {  
    return new SelectAddressPresenter_Factory(viewProvider, addressInteractorProvider);
  }
}
