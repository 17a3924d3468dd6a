/*
 * Runs the bike serial activation screen: a ViewPager filled by ActivationAdapter, with a page
 * indicator bound to it and a SerialPresenter injected by Dagger and given this activity as its
 * SerialView. Whether the launch intent carries EXTRA_ACTIVATE_NEW_GIBIKE decides the mode. If it
 * does, the activity reports a result back to its caller. If not, it opens MainActivity and offers
 * a skip button. The presenter drives the screen through the SerialView methods: progress
 * show/hide, error dialogs, setValidatedSerial and navigateToDashboard. setValidatedSerial has to
 * come before navigateToDashboard, or no serial is forwarded.
 */
package com.melleto.gibikeapp.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.dependencyInjection.component.DaggerSerialComponent;
import com.melleto.gibikeapp.application.dependencyInjection.module.SerialModule;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.presenter.SerialPresenter;
import com.melleto.gibikeapp.view.adapter.ActivationAdapter;
import com.melleto.gibikeapp.view.dialog.ProgressDialog;
import com.melleto.gibikeapp.view.viewInterfaces.SerialView;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;
import com.melleto.gibikeapp.view.widget.PageIndicator;

import javax.inject.Inject;

public class ActivationActivity extends AppCompatActivity implements SerialView {
    private static final String TAG = Logger.makeLogTag(ActivationActivity.class);
    /**
     * Only the presence of this key is checked, never its value. When it is present there is no
     * skip option, and navigateToDashboard returns RESULT_OK to the caller instead of starting
     * MainActivity.
     */
    public static final String EXTRA_ACTIVATE_NEW_GIBIKE = "com.melleto.gibikeapp.EXTRA_ACTIVATE_NEW_GIBIKE";

    @Inject
    SerialPresenter presenter;

    private ProgressDialog progressDialog;
    private GiBikeTwoOptionToolbar toolbar;
    private ActivationAdapter adapter;

    /**
     * Fragment-manager tag shared by showProgress and hideProgress, so the dialog can still be
     * found after the activity is recreated.
     */
    public static final String PROGRESS_DIALOG = "progress";
    private PageIndicator indicator;
    private ViewPager pager;
    /**
     * Set by setValidatedSerial, and forwarded as the "serial" extra only when it is non-null and
     * non-empty.
     */
    private String validatedSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to finish before presenter.setView below; otherwise the presenter field is
        // still null.
        DaggerSerialComponent.builder()
                .applicationComponent(GiBikeApplication.instance(this).provideApplicationComponent())
                .serialModule(new SerialModule()).build().inject(this);

        presenter.setView(this);
        setContentView(R.layout.activity_activation);
        indicator = (PageIndicator) findViewById(R.id.indicator);
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter is set on the pager before the indicator is bound to it; showError repeats
        // the same sequence when it rebuilds the adapter.
        adapter = new ActivationAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        toolbar = (GiBikeTwoOptionToolbar) findViewById(R.id.toolbar);
        // New-bike mode: the toolbar has no right-hand text, and Back reports a cancelled result.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_ACTIVATE_NEW_GIBIKE)) {
            toolbar.setText(getText(R.string.back), getText(R.string.activation_activity_title), null);
            View center = toolbar.findViewById(R.id.center);
            if (center != null) {
                // Shifts the title 25 dp to the right, converted to pixels by Utils for this
                // context.
                center.setPadding((int) Utils.convertDpToPixel(25, getContext()), 0, 0, 0);
            }
            toolbar.setOnClickLeftAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An explicit RESULT_CANCELED lets the caller tell an aborted activation from
                    // a successful one.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        } else {
            toolbar.setText(getText(R.string.back), getText(R.string.activation_activity_title), getText(R.string.skip));
            View center = toolbar.findViewById(R.id.center);
            if (center != null) {
                center.setPadding((int) Utils.convertDpToPixel(25, getContext()), 0, 0, 0);
            }
            toolbar.setOnClickLeftAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In default mode Back just finishes, without setting a result.
                    finish();
                }
            });
            toolbar.setOnClickRightAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip goes through the same path as a successful activation; if no serial was
                    // validated yet, no "serial" extra is added.
                    navigateToDashboard();
                }
            });
        }


    }

    @Override
    public SerialPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void showError(String message) {
        // The dialog can't be cancelled, so OK is the only way out, and it always puts the QR page
        // back into a usable state.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.error_title));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the QR fragment already has a scanner view, scanning resumes; otherwise a
                // fresh adapter replaces the old one and the pager and indicator are rebound.
                if (adapter.getQRFragment().getScannerView() != null) {
                    // Resume QR scanning
                    adapter.getQRFragment().resumeScan();
                } else {
                    // No scanner view yet: rebuild the adapter and rebind the pager and indicator
                    adapter = new ActivationAdapter(getSupportFragmentManager(), ActivationActivity.this);
                    pager.setAdapter(adapter);
                    indicator.setViewPager(pager);
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Moves the pager to page index 1; does nothing if called before onCreate has set the pager.
     */
    public void showTypeSerialManuallyFragment() {
        if (pager != null) {
            pager.setCurrentItem(1);
        }
    }

    @Override
    public void showProgress() {
        // Any dialog already attached under the tag is removed in the same transaction, so at most
        // one progress dialog is shown.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment previous = getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
        if (previous != null) {
            ft.remove(previous);
        }
        progressDialog = new ProgressDialog();
        progressDialog.setCancelable(false);
        // show() commits the transaction. The dialog is not cancelable, so it stays until
        // hideProgress.
        progressDialog.show(ft, PROGRESS_DIALOG);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void hideProgress() {
        // Dismisses the tagged fragment in the fragment manager, which after recreation is the
        // restored dialog, not the field.
        Fragment shown = getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
        if (shown != null) {
            ((ProgressDialog) shown).dismiss();
        }
    }

    @Override
    public void setValidatedSerial(String serial) {
        this.validatedSerial = serial;
    }

    @Override
    public void navigateToDashboard() {
        // Same mode test as in onCreate. The result reuses the launch intent, so the caller gets
        // its own extras back plus "serial".
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_ACTIVATE_NEW_GIBIKE)) {
            Intent resultIntent = getIntent();
            if (validatedSerial != null && !validatedSerial.isEmpty()) {
                resultIntent.putExtra("serial", validatedSerial);
            }
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else {
            // Default mode copies every original extra to MainActivity and adds the serial. This
            // activity is not finished here.
            Intent intent = new Intent(this, MainActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            if (validatedSerial != null && !validatedSerial.isEmpty()) {
                intent.putExtra("serial", validatedSerial);
            }
            startActivity(intent);
        }
    }
}
