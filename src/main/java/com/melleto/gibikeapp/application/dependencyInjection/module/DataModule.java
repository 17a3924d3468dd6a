/*
 * Provides the app-wide Gson, SharedPreferences, Otto Bus and a disk-cached OkHttpClient. Each is
 * marked Singleton, so the component keeps one instance of each.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melleto.gibikeapp.application.util.PreferenceUtil;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

import java.io.File;

import javax.inject.Singleton;

/**
 * Storage, serialization, event bus and HTTP bindings shared by the whole application.
 */
@Module
public class DataModule {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the cap on the HTTP disk cache. The product fits in an
     * int before it is widened to long.
     */
    private static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024;

    public DataModule() {
    }

    @Provides
    @Singleton
    Gson provideGson() {
        return new Gson();
    }

    /**
     * The same "gibike" file that PreferenceUtil opens: keys written through one are read through
     * the other.
     */
    @Provides
    @Singleton
    SharedPreferences provideSharePreference(Application app) {
        return PreferenceUtil.getSharedPreferences(app);
    }

    @Provides
    @Singleton
    Bus provideBus() {
        return new Bus();
    }

    @Provides
    @Singleton
    OkHttpClient provideHttpClient(Application app) {
        // The client is configured before it is returned, so every consumer of this singleton uses
        // the same cache.
        OkHttpClient client = new OkHttpClient();
        // Cached responses live in the "http" folder under the app's cache directory and are
        // limited to HTTP_CACHE_SIZE bytes.
        client.setCache(new Cache(new File(app.getCacheDir(), "http"), HTTP_CACHE_SIZE));
        return client;
    }
}
