/*
 * Injects ShareActivity's presenter and event bus from two Dagger providers. Create or the
 * constructor stores the providers once, and each injectMembers call asks both providers again, so
 * the scopes behind them decide whether the activity gets a shared or a new object.
 */
package com.melleto.gibikeapp.view.activity;

import com.melleto.gibikeapp.presenter.SharePresenter;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills presenter and bus by direct field assignment, so both fields must stay non-private.
 */
public final class ShareActivity_MembersInjector implements MembersInjector<ShareActivity> {
  private final Provider<SharePresenter> presenterProvider;

  private final Provider<Bus> busProvider;

  public ShareActivity_MembersInjector(Provider<SharePresenter> presenterProvider, Provider<Bus> busProvider) {  
    // Checked only when assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  public static MembersInjector<ShareActivity> create(Provider<SharePresenter> presenterProvider, Provider<Bus> busProvider) {  
      return new ShareActivity_MembersInjector(presenterProvider, busProvider);
  }

  @Override
  public void injectMembers(ShareActivity instance) {  
    // A null activity fails at once with a clear message instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
    instance.bus = busProvider.get();
  }

  /**
   * These static single-field setters do not check instance for null.
   */
  public static void injectPresenter(ShareActivity instance, Provider<SharePresenter> presenterProvider) {  
    // Sets only this one field, for a caller that injects fields one at a time.
    instance.presenter = presenterProvider.get();
  }

  public static void injectBus(ShareActivity instance, Provider<Bus> busProvider) {  
    instance.bus = busProvider.get();
  }
}
