/*
 * Login screen offering Facebook, Google, sign-in and join-now entry points, each routed to the
 * LoginPresenter taken from the hosting LoginView activity. Once the activity exists, the Facebook
 * button is given read permissions and the presenter's callback manager and callback. The Google
 * path first checks network connectivity, then goes through the PermissionsDispatcher-generated
 * dispatcher, which runs executeGoogleLogin only once GET_ACCOUNTS is granted. Progress callbacks
 * forward to the LoginActivity's progress display.
 */
package com.melleto.gibikeapp.view.fragment;

import android.Manifest;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.login.widget.LoginButton;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.FontUtil;
import com.melleto.gibikeapp.application.util.NetworkUtils;
import com.melleto.gibikeapp.presenter.LoginPresenter;
import com.melleto.gibikeapp.presenter.callback.OnProgressListener;
import com.melleto.gibikeapp.view.activity.LoginActivity;
import com.melleto.gibikeapp.view.viewInterfaces.LoginView;

import java.util.Arrays;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class LoginFragment extends BaseFragment implements OnProgressListener {

    public static final int GET_ACCOUNTS_PERMISSION_REQUEST_CODE = 202;
    private LoginButton connectWithFacebookButton;
    private Button connectWithGoogleButton;
    private Button signInButton;
    private Button joinNowButton;
    private LoginPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        connectWithFacebookButton = (LoginButton) view.findViewById(R.id.connect_facebook);
        connectWithGoogleButton = (Button) view.findViewById(R.id.connect_google);
        signInButton = (Button) view.findViewById(R.id.sign_in);
        joinNowButton = (Button) view.findViewById(R.id.join_now);
        connectWithGoogleButton.setOnClickListener(buttonActionListener);
        signInButton.setOnClickListener(buttonActionListener);
        joinNowButton.setOnClickListener(buttonActionListener);
        Typeface umaLight = FontUtil.provideUmaLight(getActivity());
        FontUtil.provideUmaBold(getActivity());
        connectWithGoogleButton.setTypeface(umaLight);
        connectWithFacebookButton.setTypeface(umaLight);
        signInButton.setTypeface(umaLight);
        joinNowButton.setTypeface(umaLight);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((LoginView) getActivity()).setToolbarTitle(getText(R.string.title_fragment_login));
        presenter = ((LoginView) getActivity()).getPresenter();
        setupFacebookButton();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to the generated dispatcher, which calls executeGoogleLogin when
        // GET_ACCOUNTS has been granted for its request.
        LoginFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private final View.OnClickListener buttonActionListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.connect_google:
                    // When offline, the presenter reports the no-internet message and the Google
                    // flow does not start.
                    if (!NetworkUtils.isConnected(getActivity())) {
                        presenter.onError(getString(R.string.dialog_no_internet_connection_message));
                        break;
                    }
                    LoginFragmentPermissionsDispatcher.executeGoogleLoginWithCheck(LoginFragment.this);
                    break;
                // The Facebook button gets no click listener here. Its login runs through the
                // callback registered in setupFacebookButton.
                case R.id.connect_facebook:
                    break;
                case R.id.sign_in:
                    presenter.showSignInView();
                    break;
                case R.id.join_now:
                    presenter.showJoinNowView();
                    break;
                default:
                    // Any other view id wired to this listener is a programming error.
                    throw new UnsupportedOperationException("unknown id: " + view.getId());
            }
        }
    };

    /**
     * Must run after presenter is assigned, because it registers the presenter's callback manager
     * and Facebook callback.
     */
    private void setupFacebookButton() {
        connectWithFacebookButton.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email"));
        connectWithFacebookButton.registerCallback(presenter.getCallbackManager(), presenter.getFacebookCallback());
    }

    /**
     * The generated dispatcher calls this only once GET_ACCOUNTS is granted.
     */
    @NeedsPermission(Manifest.permission.GET_ACCOUNTS)
    void executeGoogleLogin() {
        // Posting to the view delays the Google connect by 100 ms on the UI thread.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.connectWithGoogle(LoginFragment.this);
            }
        }, 100);
    }

    /**
     * Assumes the host activity is a LoginActivity.
     */
    @Override
    public void onShowProgress() {
        ((LoginActivity) getActivity()).showProgress();
    }

    @Override
    public void onHideProgress() {
        ((LoginActivity) getActivity()).hideProgress();
    }
}
