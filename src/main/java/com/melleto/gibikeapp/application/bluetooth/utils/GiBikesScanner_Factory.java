/*
 * Supplies GiBikesScanner instances to Dagger, building each one from the Context its provider
 * returns.
 */
package com.melleto.gibikeapp.application.bluetooth.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GiBikesScanner_Factory implements Factory<GiBikesScanner> {
  private final Provider<Context> contextProvider;

  public GiBikesScanner_Factory(Provider<Context> contextProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public GiBikesScanner get() {  
    // Each call constructs a new scanner, whose constructor runs init() and queries the Bluetooth
    // system service.
    return new GiBikesScanner(contextProvider.get());
  }

  public static Factory<GiBikesScanner> create(Provider<Context> contextProvider) {  
    return new GiBikesScanner_Factory(contextProvider);
  }
}
