/*
 * Dagger Factory that builds a BluetoothInteractor from eight dependencies, each obtained through
 * its own Provider: context, shared preferences, API service, event bus, bike scanner, bike
 * device, user serial repository and firmware repository. The providers are stored at construction
 * and read only when get() runs. So each get() call builds a fresh interactor from whatever the
 * providers hand out at that moment, and nothing is cached between calls.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;
import android.content.SharedPreferences;

import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeDevice;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikesScanner;
import com.melleto.gibikeapp.model.data.firmware.FirmwareRepository;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BluetoothInteractor_Factory implements Factory<BluetoothInteractor> {
  private final Provider<Context> contextProvider;
  private final Provider<SharedPreferences> sharedPreferencesProvider;
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;
  private final Provider<Bus> busProvider;
  private final Provider<GiBikesScanner> scannerProvider;
  private final Provider<GiBikeDevice> deviceProvider;
  private final Provider<UserSerialRepository> userSerialRepositoryProvider;
  private final Provider<FirmwareRepository> firmwareRepositoryProvider;

  /**
   * Each assert guards one provider against null, but asserts run only when Java assertions are
   * enabled. Otherwise a null provider is stored as is and fails later, when get() calls it, with
   * a NullPointerException.
   */
  public BluetoothInteractor_Factory(Provider<Context> contextProvider, Provider<SharedPreferences> sharedPreferencesProvider, Provider<GiBikeApiService> giBikeApiServiceProvider, Provider<Bus> busProvider, Provider<GiBikesScanner> scannerProvider, Provider<GiBikeDevice> deviceProvider, Provider<UserSerialRepository> userSerialRepositoryProvider, Provider<FirmwareRepository> firmwareRepositoryProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert sharedPreferencesProvider != null;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    assert giBikeApiServiceProvider != null;
    this.giBikeApiServiceProvider = giBikeApiServiceProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert scannerProvider != null;
    this.scannerProvider = scannerProvider;
    assert deviceProvider != null;
    this.deviceProvider = deviceProvider;
    assert userSerialRepositoryProvider != null;
    this.userSerialRepositoryProvider = userSerialRepositoryProvider;
    assert firmwareRepositoryProvider != null;
    this.firmwareRepositoryProvider = firmwareRepositoryProvider;
  }

  @Override public BluetoothInteractor get() {  
    // Arguments go in the order of the BluetoothInteractor constructor. Adding or reordering a
    // dependency means changing this call, the fields, the constructor and create() together.
    return new BluetoothInteractor(contextProvider.get(), sharedPreferencesProvider.get(), giBikeApiServiceProvider.get(), busProvider.get(), scannerProvider.get(), deviceProvider.get(), userSerialRepositoryProvider.get(), firmwareRepositoryProvider.get());
  }

  /**
   * Static entry point that only forwards to the constructor; callers see just the Factory type.
   */
  public static Factory<BluetoothInteractor> create(Provider<Context> contextProvider, Provider<SharedPreferences> sharedPreferencesProvider, Provider<GiBikeApiService> giBikeApiServiceProvider, Provider<Bus> busProvider, Provider<GiBikesScanner> scannerProvider, Provider<GiBikeDevice> deviceProvider, Provider<UserSerialRepository> userSerialRepositoryProvider, Provider<FirmwareRepository> firmwareRepositoryProvider) {  
    return new BluetoothInteractor_Factory(contextProvider, sharedPreferencesProvider, giBikeApiServiceProvider, busProvider, scannerProvider, deviceProvider, userSerialRepositoryProvider, firmwareRepositoryProvider);
  }
}
