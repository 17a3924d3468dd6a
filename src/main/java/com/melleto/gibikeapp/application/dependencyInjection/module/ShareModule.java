/*
 * Hands the ShareView given at construction to Dagger, so every ShareView dependency receives that
 * same instance.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.view.viewInterfaces.ShareView;

import dagger.Module;
import dagger.Provides;

@Module
public class ShareModule {

    private final ShareView mView;

    public ShareModule(ShareView view) {
        mView = view;
    }

    @Provides
    ShareView provideShareView() {
        return mView;
    }


}
