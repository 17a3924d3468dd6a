/*
 * Lets the user pick an address and returns it to the starting activity as an activity result.
 * onCreate injects the presenter and makes the toolbar's left action cancel. It also passes an
 * optional starting location from the intent to the presenter and, on a fresh start, shows a
 * SelectAddressFragment for the address type and current address given in the intent. The
 * AddressView getters expose the presenter, toolbar and context. addressSelected ends the screen
 * with RESULT_OK and the given intent, while the left action ends it with RESULT_CANCELED and no
 * data.
 */
package com.melleto.gibikeapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.dependencyInjection.component.DaggerAddressComponent;
import com.melleto.gibikeapp.application.dependencyInjection.module.AddressModule;
import com.melleto.gibikeapp.presenter.SelectAddressPresenter;
import com.melleto.gibikeapp.view.fragment.SelectAddressFragment;
import com.melleto.gibikeapp.view.viewInterfaces.AddressView;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;

import javax.inject.Inject;

/**
 * Activity used to select addresses
 */
public class SelectAddressActivity extends AppCompatActivity implements AddressView {
    /**
     * Keys the caller fills when starting this screen: the two location extras are read as
     * doubles, and EXTRA_FRAGMENT as a serialized SelectAddressFragment.AddressType.
     */
    public static final String EXTRA_CURRENT_LOCATION_LAT = "currentLocationLat";
    public static final String EXTRA_CURRENT_LOCATION_LNG = "currentLocactionLng";
    public static final String EXTRA_CURRENT_ADDRESS = "currentAddress";
    public static final String EXTRA_FRAGMENT = "com.melleto.gibikeapp.EXTRA_FRAGMENT";
    private GiBikeTwoOptionToolbar toolbar;

    /**
     * Set by the inject call at the start of onCreate, before the location block uses it.
     */
    @Inject SelectAddressPresenter presenter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Inject presenter
        DaggerAddressComponent.builder()
                .applicationComponent(GiBikeApplication.instance(this).provideApplicationComponent())
                .addressModule(new AddressModule(this))
                .build()
                .inject(this);

        setContentView(R.layout.activity_select_address);

        //Setup custom Toolbar
        toolbar = (GiBikeTwoOptionToolbar) findViewById(R.id.toolbar);
        // Only the first label is given; the other two arguments are null.
        toolbar.setText(getText(R.string.back), null, null);
        // The left action cancels, so the caller's onActivityResult gets RESULT_CANCELED with no
        // data intent.
        toolbar.setOnClickLeftAction(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setResult(RESULT_CANCELED); //Send canceled result
                finish();
            }
        });
        //Update current location if given
        if (getIntent().getExtras().containsKey(EXTRA_CURRENT_LOCATION_LAT)
                && getIntent().getExtras().containsKey(EXTRA_CURRENT_LOCATION_LNG)) {
            // Both values are read as doubles and narrowed to float. A zero in either coordinate
            // counts as no location, so nothing reaches the presenter: lat 10.5 with lng 0.0 is
            // skipped.
            float lat = (float) getIntent().getDoubleExtra(EXTRA_CURRENT_LOCATION_LAT, 0);
            float lng = (float) getIntent().getDoubleExtra(EXTRA_CURRENT_LOCATION_LNG, 0);
            if (lat != 0 && lng != 0) {
                LatLng latLng = new LatLng(lat, lng);
                // If injection left presenter unset, the location is dropped silently.
                if (presenter != null) {
                    presenter.setCurrentLocation(latLng);
                }
            }
        }

        //Find out what address we are selecting
        if (getIntent().getExtras().containsKey(EXTRA_FRAGMENT)) {
            // The cast expects an AddressType; any other Serializable under this key throws
            // ClassCastException.
            SelectAddressFragment.AddressType addressType =
                    (SelectAddressFragment.AddressType) getIntent().getExtras()
                            .getSerializable(EXTRA_FRAGMENT);
            // Null when the caller sent no current address; it is passed to the fragment
            // unchanged.
            String currentAddress = getIntent().getStringExtra(EXTRA_CURRENT_ADDRESS);
            // The fragment is built on every create but added only on a fresh start. After
            // recreation the restored fragment stays and this instance is discarded.
            SelectAddressFragment fragment = SelectAddressFragment.newInstance(addressType, currentAddress);
            //Display fragment
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().
                        add(R.id.container, fragment, SelectAddressFragment.class.getSimpleName())
                        .commit();
            }
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_address, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action; every other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public Context getContext() {
        return this;
    }

    @Override public SelectAddressPresenter getPresenter() {
        return presenter;
    }

    @Override
    public GiBikeTwoOptionToolbar getToolbar() {
        return toolbar;
    }

    /**
     * Return the selected address to the caller
     *
     * @param addressResult Result intent
     */
    public void addressSelected(Intent addressResult) {
        // The caller receives RESULT_OK with this intent as its data, and finish closes the screen
        // right after.
        setResult(RESULT_OK, addressResult);
        finish();
    }
}
