package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.view.viewInterfaces.MainView;

import dagger.Module;
import dagger.Provides;

/**
 * Hands the MainView given at construction to the Dagger graph.
 */
@Module
public class MainModule {

    private final MainView view;

    public MainModule(MainView view) {
        this.view = view;
    }

    @Provides
    MainView provideMainView() {
        return view;
    }
}
