/*
 * Injects an ActivationActivity by writing a SerialPresenter from its provider into the
 * package-private presenter field; the class sits in the same package so it can reach that field.
 * create builds an instance, and injectMembers calls get() on the provider once for each
 * injection.
 */
package com.melleto.gibikeapp.view.activity;

import com.melleto.gibikeapp.presenter.SerialPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivationActivity_MembersInjector implements MembersInjector<ActivationActivity> {
  private final Provider<SerialPresenter> presenterProvider;

  public ActivationActivity_MembersInjector(Provider<SerialPresenter> presenterProvider) {  
    // Only checked when assertions are enabled on the VM.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ActivationActivity> create(Provider<SerialPresenter> presenterProvider) {  
      return new ActivationActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ActivationActivity instance) {  
    // A null target fails fast with a NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  /**
   * Static single-field variant; unlike injectMembers it does no null check on instance.
   */
  public static void injectPresenter(ActivationActivity instance, Provider<SerialPresenter> presenterProvider) {  
    instance.presenter = presenterProvider.get();
  }
}
