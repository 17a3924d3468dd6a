/*
 * A sign-in form with email and password fields, a login button and a forgot-password button. When
 * the fragment's arguments hold both EXTRA_EMAIL and EXTRA_PASSWORD, the two fields are filled in
 * from them. The login button passes the field contents to the LoginPresenter, which is fetched
 * from the activity, cast to LoginView, in onActivityCreated. The forgot button asks the same
 * activity to show the forgot-password screen.
 */
package com.melleto.gibikeapp.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.FontUtil;
import com.melleto.gibikeapp.presenter.LoginPresenter;
import com.melleto.gibikeapp.view.viewInterfaces.LoginView;

public class SignInFragment extends Fragment {

    /**
     * Argument keys read in onActivityCreated to fill in the fields; both must be present for
     * either to be used.
     */
    public static final String EXTRA_EMAIL = "com.melleto.gibikeapp.ui.fragment.EMAIL";
    public static final String EXTRA_PASSWORD = "com.melleto.gibikeapp.ui.fragment.PASSWORD";

    private Button loginButton;

    private EditText usernameEditText;

    private EditText passwordEditText;

    private Button forgotTextView;

    private LoginPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginButton = (Button) view.findViewById(R.id.login);
        usernameEditText = (EditText) view.findViewById(R.id.username);
        passwordEditText = (EditText) view.findViewById(R.id.password);
        forgotTextView = (Button) view.findViewById(R.id.forgot);

        Typeface umaLight = FontUtil.provideUmaLight(getActivity());
        Typeface umaBold = FontUtil.provideUmaBold(getActivity());

        // The login button and both input fields use the light font; the forgot button uses the
        // bold one.
        loginButton.setTypeface(umaLight);
        usernameEditText.setTypeface(umaLight);
        passwordEditText.setTypeface(umaLight);
        forgotTextView.setTypeface(umaBold);

        loginButton.setOnClickListener(loginClickListener);
        forgotTextView.setOnClickListener(forgotClickListener);
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If only one of the two keys is present, neither field is filled in.
        if((getArguments() != null)
                && (getArguments().containsKey(EXTRA_EMAIL))
                && (getArguments().containsKey(EXTRA_PASSWORD))  ){
            usernameEditText.setText(getArguments().getString(EXTRA_EMAIL));
            passwordEditText.setText(getArguments().getString(EXTRA_PASSWORD));
        }
        ((LoginView)getActivity()).setToolbarTitle(getText(R.string.title_fragment_login));
        presenter = ((LoginView) getActivity()).getPresenter();
    }

    private final View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fields' current Editable contents are read when the button is clicked and passed
            // to the presenter as they are.
            presenter.setUsernamePassword(usernameEditText.getText(), passwordEditText.getText());
        }
    };

    private final View.OnClickListener forgotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((LoginView)getActivity()).navigateToForgotScreen();
        }
    };
}
