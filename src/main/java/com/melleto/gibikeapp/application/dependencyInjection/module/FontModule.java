/*
 * Loads two typefaces from the app's assets and offers them under the names "bold" and "light";
 * with @Singleton, a component carrying that scope reads each font file once and reuses the
 * Typeface afterwards.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.app.Application;
import android.graphics.Typeface;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

@Module
public class FontModule {

    @Provides
    @Named("bold")
    @Singleton
    public Typeface provideUmaBold(Application app) {
        return Typeface.createFromAsset(app.getAssets(), "font/Uma-Bold.ttf");
    }

    @Provides
    @Named("light")
    @Singleton
    public Typeface provideUmaLight(Application app) {
        return Typeface.createFromAsset(app.getAssets(), "font/Uma-Light.ttf");
    }
}
