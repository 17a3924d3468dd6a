/*
 * Runs the launch screen: it builds its Dagger component, forwards each lifecycle event to the
 * presenter, and waits for storage permission before choosing how to start. The permission
 * library's generated dispatcher calls askExtraPermissions once both permissions are held, and the
 * presenter later calls navigateTo to open the chosen screen and close this one.
 */
package com.melleto.gibikeapp.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.dependencyInjection.component.DaggerSplashComponent;
import com.melleto.gibikeapp.application.dependencyInjection.module.SplashModule;
import com.melleto.gibikeapp.application.util.NetworkUtils;
import com.melleto.gibikeapp.presenter.SplashPresenter;
import com.melleto.gibikeapp.view.viewInterfaces.SplashView;

import javax.inject.Inject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * The launcher. Once the storage permissions are held, the presenter decides the first screen:
 * online through the splash task, offline straight to the last user's main screen.
 */
@RuntimePermissions
public class SplashActivity extends AppCompatActivity implements SplashView {

    @Inject SplashPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must finish here because the next line uses presenter, which is null until
        // then.
        DaggerSplashComponent.builder()
                .applicationComponent(GiBikeApplication.instance(this).provideApplicationComponent())
                .splashModule(new SplashModule(this))
                .build().inject(this);
        presenter.onCreate(savedInstanceState);
        // Goes through the generated dispatcher, which requests the permissions if they are
        // missing and runs askExtraPermissions only when they are held.
        SplashActivityPermissionsDispatcher.askExtraPermissionsWithCheck(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        // On pause and destroy the presenter is told before super, the reverse of resume, where it
        // runs after super.
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void askExtraPermissions() {
        // Connectivity is checked once, at the moment the permissions are held.
        if (NetworkUtils.isConnected(this)) {
            presenter.initWithActiveInternetConnection();
        } else {
            presenter.initOffline();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which runs askExtraPermissions if the permissions
        // were granted.
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void navigateTo(Class screen, Bundle bundle) {
        Intent intent = new Intent(this, screen);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Logout opens this screen asking for the sign-in screen; the login screen reads that extra.
        if (getIntent().hasExtra(LoginActivity.EXTRA_SHOW_FRAGMENT)) {
            intent.putExtra(LoginActivity.EXTRA_SHOW_FRAGMENT, getIntent().getStringExtra(LoginActivity.EXTRA_SHOW_FRAGMENT));
        }
        startActivity(intent);
        // Finishing takes the splash screen off the back stack, so Back from the next screen does
        // not return here.
        finish();
    }
}
