/*
 * Gives SplashActivity its dependencies from SplashModule and ApplicationComponent, and exposes
 * SplashPresenter directly for code that holds the component rather than an injected field.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import com.melleto.gibikeapp.application.dependencyInjection.module.SplashModule;
import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.presenter.SplashPresenter;
import com.melleto.gibikeapp.view.activity.SplashActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = ApplicationComponent.class, modules = SplashModule.class)
public interface SplashComponent {
    SplashPresenter getPresenter();
    void inject(SplashActivity activity);
}
