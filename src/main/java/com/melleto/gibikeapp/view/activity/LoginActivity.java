/*
 * Runs the sign-in flow in one container slot (R.id.container), starting with LoginFragment and
 * swapping in SignInFragment, JoinInFragment or ForgotFragment. Every swap after the first goes on
 * the back stack, so popScreen or the back key returns to the previous screen. Presenters injected
 * in onCreate drive the screen through the LoginView methods: the shared progress dialog, error
 * and confirmation alerts, the toolbar title, and leaving for another activity. Results from the
 * Google error-resolution and sign-in screens come back through onActivityResult and go to the
 * login presenter and its callback manager.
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
import com.melleto.gibikeapp.application.dependencyInjection.component.DaggerLoginComponent;
import com.melleto.gibikeapp.application.dependencyInjection.module.LoginModule;
import com.melleto.gibikeapp.presenter.JoinNowPresenter;
import com.melleto.gibikeapp.presenter.LoginPresenter;
import com.melleto.gibikeapp.presenter.interactor.LoginGoogleInteractor;
import com.melleto.gibikeapp.view.dialog.ProgressDialog;
import com.melleto.gibikeapp.view.fragment.ForgotFragment;
import com.melleto.gibikeapp.view.fragment.JoinInFragment;
import com.melleto.gibikeapp.view.fragment.LoginFragment;
import com.melleto.gibikeapp.view.fragment.SignInFragment;
import com.melleto.gibikeapp.view.viewInterfaces.LoginView;
import com.melleto.gibikeapp.view.widget.GiBikeToolBar;

import javax.inject.Inject;

public class LoginActivity extends AppCompatActivity implements LoginView {
    /**
     * Intent extra key. When its value equals EXTRA_SHOW_FRAGMENT_LOGIN, onCreate opens the
     * sign-in screen on top of the login fragment.
     */
    public static final String EXTRA_SHOW_FRAGMENT = "EXTRA_SHOW_FRAGMENT";
    public static final String EXTRA_SHOW_FRAGMENT_LOGIN = "EXTRA_SHOW_FRAGMENT_LOGIN";
    private GiBikeToolBar toolbar;

    /**
     * Filled by LoginActivity_MembersInjector during the inject call in onCreate, and null before
     * it.
     */
    @Inject LoginPresenter presenter;
    @Inject JoinNowPresenter joinNowPresenter;

    /**
     * Fragment-manager tag for the progress dialog; onCreate and showProgress both look the dialog
     * up by this tag.
     */
    private static final String PROGRESS_DIALOG = "progress_dialog";
    /**
     * One instance shared by every showProgress and hideProgress call.
     */
    private ProgressDialog progressDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        toolbar = (GiBikeToolBar) findViewById(R.id.toolbar);
        // Injection runs before any fragment transaction is committed, so presenters are set by
        // the time fragments ask for them.
        DaggerLoginComponent.builder()
                .applicationComponent(GiBikeApplication.instance(this).provideApplicationComponent())
                .loginModule(new LoginModule(this))
                .build()
                .inject(this);
        // Only on a fresh start: after recreation the fragment manager restores the earlier
        // fragments itself, and adding here would stack a second LoginFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,
                    new LoginFragment(), LoginFragment.class.getSimpleName()).commit();
        }

        // After recreation a dialog that was showing is restored under its tag. Reusing it lets
        // hideProgress dismiss the dialog that is actually on screen, not a new, unattached one.
        Fragment restoredDialog = getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
        progressDialog = restoredDialog instanceof ProgressDialog
                ? (ProgressDialog) restoredDialog : new ProgressDialog();

        // Removing the extra after use keeps later reads of getIntent() from seeing the request
        // again.
        if(getIntent().hasExtra(EXTRA_SHOW_FRAGMENT)) {
            String fragment =   getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT);
            if(fragment != null) {
                if(fragment.equals(EXTRA_SHOW_FRAGMENT_LOGIN)) {
                    showSignInFragment();
                    getIntent().removeExtra(EXTRA_SHOW_FRAGMENT);
                }
            }
        }
    }

    /**
     * Shows the dialog only when nothing holds the PROGRESS_DIALOG tag, so repeated calls while it
     * is up add no second copy; show commits the transaction.
     */
    @Override public void showProgress() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
        if (prev == null && progressDialog != null) {
            progressDialog.show(ft, PROGRESS_DIALOG);
        }
    }

    @Override public void hideProgress() {
        // isAdded guards against dismissing a dialog that was never shown or is already gone, so
        // hideProgress without showProgress does nothing.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
    }

    @Override public void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(getText(R.string.oops_error_message_title));
        builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable: back or an outside touch leaves the alert open, and only OK closes it.
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override public LoginPresenter getPresenter() {
        return presenter;
    }

    @Override public JoinNowPresenter getJoinNowPresenter() {
        return joinNowPresenter;
    }

    /**
     * replace plus addToBackStack means back restores whatever fragment was in the container.
     */
    @Override public void showSignInFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                new SignInFragment(), SignInFragment.class.getSimpleName()).addToBackStack(null)
                .commit();
    }

    @Override public void showJoinNowFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                new JoinInFragment(), JoinInFragment.class.getSimpleName()).addToBackStack(null)
                .commit();
    }

    @Override public void navigateToActivationScreen() {
        Intent intent = new Intent(this, ActivationActivity.class);
        startActivity(intent);
    }

    /**
     * Opens sign-in with the email and password as fragment arguments under the two keys below,
     * which SignInFragment must read by the same names. A JoinInFragment found by tag is removed
     * in the same transaction as the replace, so one back press reverses both steps.
     */
    @Override public void navigateToLoginScreen(String email, String password) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment f = getSupportFragmentManager().findFragmentByTag(JoinInFragment.class.getSimpleName());
        if(f != null) {
            transaction.remove(f);
        }
        SignInFragment fragment = new SignInFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.melleto.gibikeapp.ui.fragment.EMAIL", email);
        bundle.putString("com.melleto.gibikeapp.ui.fragment.PASSWORD", password);
        fragment.setArguments(bundle);
        transaction.replace(R.id.container, fragment, SignInFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }
    @Override public void navigateToForgotScreen() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                new ForgotFragment(), ForgotFragment.class.getSimpleName()).addToBackStack(null)
                .commit();
    }

    @Override public void popScreen() {
        getSupportFragmentManager().popBackStack();
    }

    @Override public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // After a successful return from error resolution, Google reconnects only if the presenter
        // is neither connecting nor connected, which avoids a second connect. After a successful
        // return from the sign-in-required screen, the token task is retried.
        super.onActivityResult(requestCode, resultCode, data);
        // 55663: Google connection error resolution, 55664: Google auth token request
        if (requestCode == LoginGoogleInteractor.REQUEST_RESOLVE_ERROR) {
            if (resultCode == RESULT_OK && !presenter.isGoogleConnecting() && !presenter.isGoogleConnected()) {
                presenter.googleconnect();
            }
        }else if(requestCode == LoginGoogleInteractor.REQUEST_SIGN_IN_REQUIRED){

            if(resultCode == RESULT_OK){
                presenter.retryGoogleTokenTask();
            }
        }
        // Runs for every request code, including the two handled above.
        presenter.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void navigateTo(Class activity, Bundle bundle) {
        // CLEAR_TOP reuses an instance of the target already in the task and clears activities
        // above it; finish removes this screen, so back from the target does not return here.
        Intent intent = new Intent(this, activity);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void showSentEmailSuccessDialog() {
        // Same non-cancelable, single-button alert as showError, with a fixed message and title.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getText(R.string.dialog_email_sent_message));
        builder.setTitle(getText(R.string.gibike));
        builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void setToolbarTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
