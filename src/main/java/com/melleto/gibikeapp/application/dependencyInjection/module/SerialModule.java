/*
 * Dagger module that declares no bindings, only a no-argument constructor.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import dagger.Module;

@Module
public class SerialModule {

  public SerialModule() {
  }

}
