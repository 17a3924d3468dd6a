/*
 * Binds each interactor type to an instance built from collaborators the graph already holds, such
 * as the API service, the event bus, repositories, SharedPreferences, Context or Application.
 * Methods marked @Singleton are created once per component that carries that scope.
 * LoginInteractor, GiBikeProfileInteractor and SerialInteractor lack the annotation, so they are
 * rebuilt on every request and share no state between callers. Several methods return an
 * implementation class under a wider declared type, so switching the implementation means changing
 * only that method's return line.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.melleto.gibikeapp.application.util.LocationService;
import com.melleto.gibikeapp.model.data.userroute.UserRouteRepository;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.presenter.interactor.AddRemoveFriendsInteractor;
import com.melleto.gibikeapp.presenter.interactor.AddressInteractor;
import com.melleto.gibikeapp.presenter.interactor.DeleteRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.FetchFriendInteractor;
import com.melleto.gibikeapp.presenter.interactor.FetchRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.ForgotPasswordInteractor;
import com.melleto.gibikeapp.presenter.interactor.ForgotPasswordInteractorImp;
import com.melleto.gibikeapp.presenter.interactor.GiBikeProfileInteractor;
import com.melleto.gibikeapp.presenter.interactor.JoinNowInteractor;
import com.melleto.gibikeapp.presenter.interactor.JoinNowInteractorImp;
import com.melleto.gibikeapp.presenter.interactor.LoginFacebookInteractor;
import com.melleto.gibikeapp.presenter.interactor.LoginGoogleInteractor;
import com.melleto.gibikeapp.presenter.interactor.LoginInteractor;
import com.melleto.gibikeapp.presenter.interactor.LoginInteractorImp;
import com.melleto.gibikeapp.presenter.interactor.NotificationInteractor;
import com.melleto.gibikeapp.presenter.interactor.RideRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.SaveRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.SerialInteractor;
import com.melleto.gibikeapp.presenter.interactor.SerialInteractorImp;
import com.melleto.gibikeapp.presenter.interactor.ShareInteractor;
import com.melleto.gibikeapp.presenter.interactor.SplashInteractor;
import com.melleto.gibikeapp.presenter.interactor.StaticMapInteractor;
import com.melleto.gibikeapp.presenter.interactor.UserPreferencesInteractor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class InteractorModule {

    /**
     * Unscoped: every injection point receives its own LoginInteractorImp, built without
     * dependencies.
     */
    @Provides
    LoginInteractor provideLoginInteractor(){
        return new LoginInteractorImp();
    }

    /**
     * Unscoped, and named without the provide prefix used by the other methods; the graph matches
     * bindings by return type, so the method name has no effect on lookup.
     */
    @Provides
    GiBikeProfileInteractor giBikeProfileInteractor(GiBikeApiService services, Bus bus, UserSerialRepository userSerialRepository){
        return new GiBikeProfileInteractor(services, bus, userSerialRepository);
    }

    /**
     * One SaveRouteInteractor is shared across the scoped component, built from both the API
     * service and the Google service plus the bus.
     */
    @Provides
    @Singleton
    SaveRouteInteractor provideSaveRouteInteractor(GiBikeApiService giBikeApiService, GoogleService googleService, Bus bus) {
        return new SaveRouteInteractor(giBikeApiService, googleService, bus);
    }

    /**
     * Unscoped, and the widest method here: Context, SharedPreferences and the serial repository
     * are not provided in this module, so the graph must bind them elsewhere or this binding
     * cannot resolve.
     */
    @Provides
    SerialInteractor provideSerialInteractor(GiBikeApiService services, Context context, Bus bus, SharedPreferences sharedPreferences, UserSerialRepository userSerialRepository) {
        return new SerialInteractorImp(services, context, bus, sharedPreferences, userSerialRepository);
    }

    @Provides
    @Singleton
    FetchRouteInteractor provideFetchRouteInteractor(GiBikeApiService giBikeApiService, GoogleService googleService, Bus bus) {
        return new FetchRouteInteractor(giBikeApiService, googleService, bus);
    }

    @Provides
    @Singleton
    AddressInteractor provideAddressInteractor(Application application){
        return new AddressInteractor(application);
    }

    @Provides
    @Singleton
    FetchFriendInteractor provideFetchFriendInteractor(Bus bus, GiBikeApiService giBikeApiService){
        // The bus comes before the API service in this method's parameters and in the constructor
        // call.
        return new FetchFriendInteractor(bus, giBikeApiService);
    }

    @Provides
    @Singleton
    StaticMapInteractor provideStaticMapInteractor(OkHttpClient okHttpClient, Bus bus){
        // Needs an OkHttpClient, the only method here that takes the HTTP client directly instead
        // of an API service.
        return new StaticMapInteractor(okHttpClient, bus);
    }

    @Provides
    @Singleton
    ShareInteractor provideShareRouteInteractor(Context context, Bus bus){
        return new ShareInteractor(bus, context);
    }

    @Provides
    @Singleton
    AddRemoveFriendsInteractor provideAddRemoveFriendsInteractor(Bus bus, GiBikeApiService giBikeApiService){
        return new AddRemoveFriendsInteractor(bus, giBikeApiService);
    }

    @Provides
    @Singleton
    NotificationInteractor provideNotificationInteractor(Bus bus) {
        return new NotificationInteractor(bus);
    }

    @Provides
    @Singleton
    UserPreferencesInteractor provideUserPreferencesInteractor(Bus bus) {
        return new UserPreferencesInteractor(bus);
    }

    @Provides
    @Singleton
    RideRouteInteractor provideRideRouteInteractor(LocationService locationService){
        return new RideRouteInteractor(locationService);
    }

    @Provides
    @Singleton
    DeleteRouteInteractor provideDeleteRouteInteractor(Bus bus, Context context, UserRouteRepository userRouteRepository){
        return new DeleteRouteInteractor(bus, context, userRouteRepository);
    }

    @Provides
    @Singleton
    SplashInteractor provideSplashInteractor() {
        return new SplashInteractor();
    }

    @Provides
    @Singleton
    JoinNowInteractor provideJoinNowInteractor(Context context) {
        // Returns JoinNowInteractorImp under the JoinNowInteractor type, so injection sites only
        // see the declared type.
        return new JoinNowInteractorImp(context);
    }

    @Provides
    @Singleton
    LoginFacebookInteractor provideLoginFacebookInteractor() {
        return new LoginFacebookInteractor();
    }

    @Provides
    @Singleton
    LoginGoogleInteractor provideLoginGoogleInteractor(){
        return new LoginGoogleInteractor();
    }

    @Provides
    @Singleton
    ForgotPasswordInteractor provideForgotPasswordInteractor() {
        // Singleton even though it has no dependencies, unlike the unscoped LoginInteractor above;
        // both return an Imp class.
        return new ForgotPasswordInteractorImp();
    }

}
