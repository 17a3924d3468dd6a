/*
 * Hosts a profile-editing fragment whose Class is passed as an extra, with an EditProfilePresenter
 * and an Otto Bus injected by Dagger through a module that receives this activity. The presenter's
 * selected city and country are saved in the instance state and restored into it after recreation.
 * The bus is registered only between onResume and onPause, so onErrorEvent receives ErrorEvents
 * only while the activity is in the foreground. It then hides the progress dialog and shows an
 * error dialog. finishActivity returns RESULT_OK with the launch intent plus any extras passed in.
 */
package com.melleto.gibikeapp.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.dependencyInjection.component.DaggerEditProfileComponent;
import com.melleto.gibikeapp.application.dependencyInjection.module.EditProfileModule;
import com.melleto.gibikeapp.application.events.ErrorEvent;
import com.melleto.gibikeapp.model.entities.businessModels.location.City;
import com.melleto.gibikeapp.model.entities.businessModels.location.Country;
import com.melleto.gibikeapp.presenter.EditProfilePresenter;
import com.melleto.gibikeapp.view.dialog.ProgressDialog;
import com.melleto.gibikeapp.view.viewInterfaces.EditProfileView;
import com.melleto.gibikeapp.view.widget.GiBikeEditProfileToolbar;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class EditProfileActivity extends AppCompatActivity implements EditProfileView {
    /**
     * Instance-state key for the presenter's selected City; its companion below holds the Country.
     */
    private static final String EXTRA_CITY_SELECTED = "com.melleto.gibike.EXTRA_CITY_SELECTED";
    private static final String EXTRA_COUNTRY_SELECTED = "com.melleto.gibike.EXTRA_COUNTRY_SELECTED";
    /**
     * Extra holding the Class of the fragment to show; it is instantiated by name.
     */
    public static final String EXTRA_PROFILE_FRAGMENT = "com.melleto.gibike.EXTRA_PROFILE_FRAGMENT";
    //Presenter
    @Inject
    EditProfilePresenter editProfilePresenter;
    @Inject
    Bus bus;

    private GiBikeEditProfileToolbar toolbar;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // EditProfileModule is given this activity; the fields are filled before the toolbar and
        // fragment setup below.
        DaggerEditProfileComponent.builder()
                .applicationComponent(GiBikeApplication.instance(this).provideApplicationComponent())
                .editProfileModule(new EditProfileModule(this)).build().inject(this);

        toolbar = (GiBikeEditProfileToolbar) findViewById(R.id.toolbar);

        // Unchecked cast: the extra must be the Class of a support Fragment.
        Class<Fragment> fragment = (Class<Fragment>) getIntent().getExtras().getSerializable(EXTRA_PROFILE_FRAGMENT);
        if (fragment != null) {
            // An instance is created on every onCreate, but it is added only on first creation;
            // after recreation the fragment manager re-attaches the fragment it restored.
            Fragment f = Fragment.instantiate(this, fragment.getName());
            if (savedInstanceState == null) {
                // During initial setup, plug in the profile fragment.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, f, f.getClass().getSimpleName())
                        .commit();
            } else {
                // Restores only when both keys exist. onSaveInstanceState writes each one only if
                // it is non-null, so with a country but no city chosen, neither is restored.
                if (savedInstanceState.containsKey(EXTRA_COUNTRY_SELECTED) && savedInstanceState
                        .containsKey(EXTRA_CITY_SELECTED)) {
                    editProfilePresenter
                            .setSelectedCity((City) savedInstanceState.getSerializable(EXTRA_CITY_SELECTED));
                    editProfilePresenter
                            .setSelectedCountry((Country) savedInstanceState.getSerializable(EXTRA_COUNTRY_SELECTED));
                }
            }
            // Created only when the fragment extra is present; showProgress reuses this one
            // instance each time.
            progressDialog = new ProgressDialog();

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null selections are left out of the bundle rather than stored.
        if (editProfilePresenter.getSelectedCity() != null) {
            outState.putSerializable(EXTRA_CITY_SELECTED, editProfilePresenter.getSelectedCity());
        }
        if (editProfilePresenter.getSelectedCountry() != null) {
            outState.putSerializable(EXTRA_COUNTRY_SELECTED, editProfilePresenter.getSelectedCountry());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so registration always matches the resumed state.
        bus.register(this);
    }

    @Override
    protected void onPause() {
        bus.unregister(this);
        super.onPause();
    }

    @Override
    public EditProfilePresenter getEditProfilePresenter() {
        return editProfilePresenter;
    }

    @Override
    public GiBikeEditProfileToolbar getToolBar() {
        return toolbar;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Bus getBus() {
        return bus;
    }

    @Override
    public void finishActivity(Bundle extras) {
        // The launch intent is reused, so the caller gets its original extras merged with the
        // given ones; with null extras only the originals come back.
        Intent intent = getIntent();
        if (extras != null) {
            intent.putExtras(extras);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void hideProgress() {
        // Uses the tag "progress_dialog". It dismisses the tagged fragment only when
        // progressDialog was created in onCreate.
        Fragment shown = getSupportFragmentManager().findFragmentByTag("progress_dialog");
        if (progressDialog != null && shown != null) {
            ((ProgressDialog) shown).dismiss();
        }
    }

    @Override
    public void showProgress() {
        // Any dialog already attached under the tag is removed in the same transaction before the
        // shared instance is shown again.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("progress_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        progressDialog.show(ft, "progress_dialog");
    }

    @Override
    public void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(getText(R.string.error_title));
        builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Subscribe
    public void onErrorEvent(ErrorEvent errorEvent) {
        hideProgress();
        showError(errorEvent.message);
    }
}
