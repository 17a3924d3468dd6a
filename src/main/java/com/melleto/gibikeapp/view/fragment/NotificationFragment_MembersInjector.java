/*
 * Fills the presenter field of a NotificationFragment from a Provider, either for a whole instance
 * through injectMembers or through the static injectPresenter. Each call asks the provider again,
 * so which instance arrives depends on how the provider is set up.
 */
package com.melleto.gibikeapp.view.fragment;

import com.melleto.gibikeapp.presenter.MainPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns NotificationFragment.presenter directly, so that field must stay non-private.
 * BaseFragment has no injected members, so there is no supertype injector to call.
 */
public final class NotificationFragment_MembersInjector implements MembersInjector<NotificationFragment> {
  private final Provider<MainPresenter> presenterProvider;

  public NotificationFragment_MembersInjector(Provider<MainPresenter> presenterProvider) {  
    // Checked only when assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static MembersInjector<NotificationFragment> create(Provider<MainPresenter> presenterProvider) {  
      return new NotificationFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(NotificationFragment instance) {  
    // Fails fast with a message rather than a bare field-access exception.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  /**
   * Unlike injectMembers, this does not check instance for null.
   */
  public static void injectPresenter(NotificationFragment instance, Provider<MainPresenter> presenterProvider) {  
    instance.presenter = presenterProvider.get();
  }
}
