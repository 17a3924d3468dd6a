/*
 * A sign-up form that binds its fields once the layout is inflated, gives them a bold typeface and
 * registers validation rules on a Form. The presenter is taken from the host activity in
 * onActivityCreated, so it is only set after onViewCreated has wired the click listeners. Pressing
 * create first requires the terms switch, then runs the form validation, and only then passes the
 * raw field contents to the presenter. Each validation failure is reported as a short toast.
 * Tapping the terms label opens the terms URL through an ACTION_VIEW intent.
 */
package com.melleto.gibikeapp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.FontUtil;
import com.melleto.gibikeapp.presenter.JoinNowPresenter;
import com.melleto.gibikeapp.view.viewInterfaces.LoginView;

import de.psdev.formvalidations.Field;
import de.psdev.formvalidations.FieldValidationException;
import de.psdev.formvalidations.Form;
import de.psdev.formvalidations.FormErrorHandler;
import de.psdev.formvalidations.validations.IsEmail;
import de.psdev.formvalidations.validations.NotEmpty;

public class JoinInFragment extends Fragment {

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText nickNameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private Switch termsSwitch;
    private Button createAccountButton;
    private TextView termsTextView;
    /**
     * Replaced in onViewCreated, so the fields registered on it always belong to the current view.
     */
    private Form FORM = Form.create();
    private JoinNowPresenter presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the soft keyboard closed when the form first appears, rather than letting it open
        // for the first EditText.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_join_in_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstNameEditText = (EditText) view.findViewById(R.id.first_name);
        lastNameEditText = (EditText) view.findViewById(R.id.last_name);
        nickNameEditText = (EditText) view.findViewById(R.id.nickname);
        emailEditText = (EditText) view.findViewById(R.id.email);
        passwordEditText = (EditText) view.findViewById(R.id.password);
        termsSwitch = (Switch) view.findViewById(R.id.agree);
        createAccountButton = (Button) view.findViewById(R.id.create);
        termsTextView = (TextView) view.findViewById(R.id.term_and_conditions);

        Typeface typeface = FontUtil.provideUmaBold(getActivity());
        firstNameEditText.setTypeface(typeface);
        lastNameEditText.setTypeface(typeface);
        nickNameEditText.setTypeface(typeface);
        emailEditText.setTypeface(typeface);
        passwordEditText.setTypeface(typeface);
        createAccountButton.setTypeface(typeface);
        termsTextView.setTypeface(typeface);

        createAccountButton.setOnClickListener(createAccountClickListener);
        termsTextView.setOnClickListener(showTermsAndConditionsListener);
        // A new Form each time the view is built, so it never holds Field entries bound to the
        // EditTexts of an earlier view.
        FORM = Form.create();

        FORM.errorHandler(new FormErrorHandler() {
            @Override
            public void handleError(FieldValidationException e) {
                // Invoked once for each failing field while FORM.isValid() runs, and shows the
                // exception's message as a toast.
                showFormError(e.getMessage());
            }

            @Override
            public void resetError(Field field) {

            }
        });
        // The nickname field is not added, so it may be empty and is still passed to
        // createAccount.
        FORM.addField(Field.using(firstNameEditText).validate(NotEmpty.build()));
        FORM.addField(Field.using(lastNameEditText).validate(NotEmpty.build()));
        // The email must be non-empty and also pass the IsEmail check.
        FORM.addField(Field.using(emailEditText).validate(NotEmpty.build()).validate(IsEmail.build()));
        FORM.addField(Field.using(passwordEditText).validate(NotEmpty.build()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((LoginView) getActivity()).setToolbarTitle(getText(R.string.title_fragment_join_now));
        // The host activity must implement LoginView, or this cast throws ClassCastException.
        presenter = ((LoginView) getActivity()).getJoinNowPresenter();
    }

    private final View.OnClickListener createAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // These are the Editable buffers returned by getText, read before any validation has
            // run.
            CharSequence firstName = firstNameEditText.getText();
            CharSequence lastName = lastNameEditText.getText();
            CharSequence nickName = nickNameEditText.getText();
            CharSequence email = emailEditText.getText();
            CharSequence password = passwordEditText.getText();
            boolean termsAccepted = termsSwitch.isChecked();

            // The terms are checked first. If the switch is off, the form is not validated, so
            // only the terms toast appears and no field errors are shown.
            if(!termsAccepted){
                showTermNotAcceptedMessage();
            }else if(FORM.isValid()){
                // Reached only when the switch is on and every registered field is valid.
                presenter.createAccount(firstName, lastName, nickName, email, password);
            }
        }
    };

    private final View.OnClickListener showTermsAndConditionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The URL comes from a string resource and is handed as the intent data to whichever
            // app can view it.
            final String termsURL = getString(R.string.terms_of_use_url);
            Uri uri = Uri.parse(termsURL);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
    };

    private void showFormError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void showTermNotAcceptedMessage(){
        Toast.makeText(getActivity(), R.string.error_message_terms_and_conditions_message, Toast.LENGTH_SHORT).show();
    }
}
