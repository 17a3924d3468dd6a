/*
 * Hosts the sharing flow. After dependency injection it keeps a view-less data fragment and puts a
 * friend-selection fragment in the container, and it can swap in another fragment named by the
 * launching intent. Through the ShareView methods it exposes its presenter, event bus, context and
 * toolbar. Error events from the bus reach it only between onResume and onPause; each one hides
 * the progress dialog and shows an alert. The progress dialog is found by the fragment tag
 * "progress_dialog", so showProgress and hideProgress act on whichever dialog the fragment manager
 * holds.
 */
package com.melleto.gibikeapp.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.dependencyInjection.component.DaggerShareComponent;
import com.melleto.gibikeapp.application.dependencyInjection.module.ShareModule;
import com.melleto.gibikeapp.application.events.ErrorEvent;
import com.melleto.gibikeapp.presenter.SharePresenter;
import com.melleto.gibikeapp.view.dialog.ProgressDialog;
import com.melleto.gibikeapp.view.fragment.SelectFriendFragment;
import com.melleto.gibikeapp.view.fragment.ShareDataFragment;
import com.melleto.gibikeapp.view.viewInterfaces.ShareView;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * Activity which contains the select friends widget.
 */
public class ShareActivity extends AppCompatActivity implements ShareView {

    /**
     * Intent extra keys. EXTRA_FRAGMENT carries a fragment class name, and EXTRA_BIKE_SERIAL_ID
     * carries a bike serial that showShareFragment hands on as a fragment argument.
     */
    public static final String EXTRA_BIKE_SERIAL_ID = "com.melleto.gibike.EXTRA_BIKE_SERIAL_ID";
    public static final String EXTRA_FRAGMENT = "com.melleto.gibike.EXTRA_FRAGMENT";
    public static final String EXTRA_ROUTE="com.melleto.gibike.EXTRA_ROUTE";

    @Inject SharePresenter presenter;
    @Inject Bus bus;
    private ShareDataFragment dataFragment;
    private GiBikeTwoOptionToolbar toolbar;
    private ProgressDialog progressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before setContentView and everything else, because presenter and bus stay
        // null until inject returns.
        DaggerShareComponent.builder()
                .applicationComponent(GiBikeApplication.instance(this).provideApplicationComponent())
                .shareModule(new ShareModule(this))
                .build().inject(this);
        setContentView(R.layout.activity_share);
        toolbar = (GiBikeTwoOptionToolbar) findViewById(R.id.toolbar);
        // Fragments are added only on a fresh start. After recreation the fragment manager
        // restores both, so adding them again would duplicate them; only the data fragment
        // reference is looked up again by its tag.
        if (savedInstanceState == null) {
            // This fragment is added without a container id, so it holds data but shows no view.
            dataFragment = new ShareDataFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(dataFragment, ShareDataFragment.class.getSimpleName())
                    .commit();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SelectFriendFragment(), SelectFriendFragment.class.getSimpleName())
                    .commit();
        } else {
            dataFragment = (ShareDataFragment) getSupportFragmentManager().findFragmentByTag(ShareDataFragment.class.getSimpleName());
        }
        // A new dialog instance is made on every onCreate. A dialog restored after recreation is
        // reached through its tag instead of this field.
        progressDialog=new ProgressDialog();

    }



    @Override
    public void showShareFragment() {

        // When the intent names no fragment class, nothing happens.
        String fragmentClass=getIntent().getStringExtra(EXTRA_FRAGMENT);

        if(!TextUtils.isEmpty(fragmentClass)){
            // The fragment class is created by name. getExtras is non-null here because the extra
            // was just read from it. The serial is attached only when non-empty; otherwise the
            // fragment gets no arguments.
            Fragment fragment=Fragment.instantiate(this,fragmentClass);
            String bikeSerial=getIntent().getExtras().getString(EXTRA_BIKE_SERIAL_ID,"");
            if(bikeSerial!=null&&!bikeSerial.isEmpty()){
                Bundle bundle=new Bundle();
                bundle.putString(EXTRA_BIKE_SERIAL_ID,bikeSerial);
                fragment.setArguments(bundle);
            }
            // Replacing and adding to the back stack lets Back return to the fragment shown
            // before.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container,fragment,fragment.getClass().getSimpleName())
                    .addToBackStack("")
                    .commit();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means events posted while paused
        // don't reach this activity.
        bus.register(this);
    }

    @Override
    protected void onPause() {
        bus.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onErrorEvent(ErrorEvent event) {
        // An error ends whatever was loading, so the progress dialog is dismissed before the alert
        // appears.
        hideProgress();
        showError(event.title, event.message);
    }

    private void showError(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // A null or empty title falls back to the generic error title. The alert can't be
        // cancelled by Back or an outside touch, only by its OK button.
        if (TextUtils.isEmpty(title)) {
            builder.setTitle(getText(R.string.oops_error_message_title));
        } else {
            builder.setTitle(title);
        }
        builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public SharePresenter getPresenter() {
        return presenter;
    }

    @Override
    public Bus getBus() {
        return bus;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public GiBikeTwoOptionToolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void hideProgress() {
        // The dialog is looked up by tag rather than through the field, so a dialog restored after
        // recreation is dismissed too. When none is shown, this does nothing.
        final Fragment shownDialog = getSupportFragmentManager().findFragmentByTag("progress_dialog");
        if(progressDialog!=null && shownDialog != null) {
            ((ProgressDialog) shownDialog).dismiss();
        }
    }

    @Override
    public void showProgress() {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        // Any dialog already under the tag is removed in the same transaction that shows the new
        // one, so at most one is on screen.
        final Fragment oldFragment = getSupportFragmentManager().findFragmentByTag("progress_dialog");
        if(oldFragment != null) {
            fragmentTransaction.remove(oldFragment);
        }
        progressDialog.show(fragmentTransaction,"progress_dialog");
    }

}
