/*
 * Holds the SplashView passed in, and returns it from provideSplashView so Dagger injects that
 * view wherever SplashView is needed.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.view.viewInterfaces.SplashView;

import dagger.Module;
import dagger.Provides;

@Module
public class SplashModule {

  private SplashView view;

  public SplashModule(SplashView view) {
    this.view= view;
  }

  @Provides
  SplashView provideSplashView(){
    return view;
  }

}
