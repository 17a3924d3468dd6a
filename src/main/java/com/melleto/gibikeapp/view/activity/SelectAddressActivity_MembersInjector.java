/*
 * Sets SelectAddressActivity's presenter from a stored Provider. injectMembers rejects a null
 * activity, then calls get once per call. The static injectPresenter does the same for a provider
 * the caller supplies, without the null check. The constructor's assert catches a null provider
 * only when assertions are enabled.
 */
package com.melleto.gibikeapp.view.activity;

import com.melleto.gibikeapp.presenter.SelectAddressPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectAddressActivity_MembersInjector implements MembersInjector<SelectAddressActivity> {
  private final Provider<SelectAddressPresenter> presenterProvider;

  public SelectAddressActivity_MembersInjector(
      Provider<SelectAddressPresenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SelectAddressActivity> create(
      Provider<SelectAddressPresenter> presenterProvider) {
    return new SelectAddressActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SelectAddressActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(SelectAddressActivity instance, Provider<SelectAddressPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
