/*
 * Supplies two Retrofit service proxies and what they are built from: a named endpoint for each
 * host, Gson, and an OkHttp client per service. The GiBike service goes through the singleton
 * RestAdapter, whose own new client checks connectivity and then logs with OkLog. The Google
 * service builds its own adapter on a clone of the injected client, so neither interceptor applies
 * to it. @Named keeps the two Endpoint and two OkHttpClient bindings apart.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.simonpercic.oklog.OkLogInterceptor;
import com.google.gson.Gson;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;
import java.util.Collections;

import javax.inject.Named;
import javax.inject.Singleton;

import retrofit.Endpoint;
import retrofit.Endpoints;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

@Module
public class ApiModule {
    private static final String MASTER_ENDPOINT = "https://api.bikeapp.example";
    private static final String GOOGLE_ENDPOINT = "https://maps.googleapis.com";

    @Singleton
    @Provides
    @Named("GiBike")
    public Endpoint provideGiBikeEndpoint() {
        // The system property points the app at another host (the local stand-in under test).
        return Endpoints.newFixedEndpoint(System.getProperty("gibike.api.endpoint", MASTER_ENDPOINT));
    }

    @Singleton
    @Provides
    @Named("Google")
    public Endpoint provideGoogleEndpoint() {
        return Endpoints.newFixedEndpoint(System.getProperty("gibike.google.endpoint", GOOGLE_ENDPOINT));
    }

    /**
     * Used only by provideGoogleService. provideRestAdapter builds its own client, so this clone
     * gets none of the interceptors added there.
     */
    @Singleton
    @Provides
    @Named("Api")
    public OkHttpClient provideApiClient(OkHttpClient okHttpClient){
        return okHttpClient.clone();
    }

    @Singleton
    @Provides
    public RestAdapter provideRestAdapter(@Named("GiBike") Endpoint endpoint, Gson gson, final Context context) {
        //OkLogInterceptor for logging out the API
        OkLogInterceptor okLogInterceptor = OkLogInterceptor.builder().build();

        //OkHttp client creating
        OkHttpClient okHttpClient = new OkHttpClient();

        //ConnTesting interceptor
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                boolean isConnected;
                // The connectivity service is looked up on every request, so the check reflects
                // the network state at call time rather than when the adapter was created.
                ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // A null active network means there is no default network. isConnectedOrConnecting
                // also accepts a link that is still coming up, so a request made at that moment is
                // sent.
                isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if(!isConnected) {
                    // Throwing before chain.proceed means nothing is sent, and the OkLog
                    // interceptor, added after this one, never sees the request.
                    throw new IOException(context.getString(R.string.dialog_no_internet_connection_message));
                }else {
                    return chain.proceed(chain.request());
                }
            }
        });

        //Adding OkLogInterceptor
        Collections.addAll(okHttpClient.interceptors(), okLogInterceptor);

        //OkClient Creating
        Client okClient = new OkClient(okHttpClient);

        //RestAdapter Building
        return new RestAdapter.Builder()
            .setEndpoint(endpoint)
            .setClient(okClient)
            .setConverter(new GsonConverter(gson))
            .setLogLevel(RestAdapter.LogLevel.FULL)
            .build();
    }

    @Singleton
    @Provides
    public GiBikeApiService provideGiBikeService(RestAdapter adapter) {
        return adapter.create(GiBikeApiService.class);
    }

    /**
     * Builds a separate adapter instead of reusing the singleton RestAdapter, because that adapter
     * is fixed to the GiBike endpoint.
     */
    @Singleton
    @Provides
    public GoogleService provideGoogleService(@Named("Google") Endpoint endpoint,
                                              @Named("Api") OkHttpClient okHttpClient,
                                              Gson gson) {
        return new RestAdapter.Builder()
            .setEndpoint(endpoint)
            .setClient(new OkClient(okHttpClient))
            .setConverter(new GsonConverter(gson))
            .setLogLevel(RestAdapter.LogLevel.FULL)
            .build()
            .create(GoogleService.class);
    }
}
