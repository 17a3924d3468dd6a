package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.view.viewInterfaces.LoginView;

import dagger.Module;
import dagger.Provides;

/**
 * Hands the LoginView given at construction to the Dagger graph.
 */
@Module
public class LoginModule {

    private final LoginView view;

    public LoginModule(LoginView view) {
        this.view = view;
    }

    @Provides
    LoginView provideView() {
        return view;
    }
}
