/*
 * Shows a single email field and, when the send button is tapped, asks the presenter to send a
 * forgotten-password email to that address. Validation runs through a formvalidations Form with a
 * NotEmpty rule, and failures appear as a short Toast showing the exception message. The host
 * activity must implement LoginView, which supplies the toolbar title and the presenter.
 */
package com.melleto.gibikeapp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.presenter.LoginPresenter;
import com.melleto.gibikeapp.view.viewInterfaces.LoginView;

import de.psdev.formvalidations.Field;
import de.psdev.formvalidations.FieldValidationException;
import de.psdev.formvalidations.Form;
import de.psdev.formvalidations.FormErrorHandler;
import de.psdev.formvalidations.validations.NotEmpty;

public class ForgotFragment extends Fragment {
    /**
     * One form per fragment instance; its field and error handler are attached in onViewCreated.
     */
    private final Form FORM = Form.create();
    private EditText emailTextView;
    private LoginPresenter presenter;

    private final View.OnClickListener forgotPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendEmail();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.send).setOnClickListener(forgotPasswordListener);
        emailTextView = (EditText) view.findViewById(R.id.email);
        // The email field is the form's only validated input, and the only rule is that it is not
        // empty.
        FORM.addField(Field.using(emailTextView).validate(NotEmpty.build()));
        FORM.errorHandler(new FormErrorHandler() {
            @Override
            public void handleError(FieldValidationException e) {
                // Errors are shown only as a Toast, so resetError has nothing to clear.
                showFormError(e.getMessage());
            }

            @Override
            public void resetError(Field field) {

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((LoginView)getActivity()).setToolbarTitle(getText(R.string.forgot_your_password_text));
        // The presenter is assigned here, after onViewCreated has attached the send listener, so
        // sendEmail relies on this having run before the first tap.
        presenter = ((LoginView) getActivity()).getPresenter();
    }

    private void sendEmail() {
        // An empty field fails NotEmpty, shows the Toast through the error handler and sends
        // nothing. Otherwise the field's Editable itself is passed to the presenter.
        if (FORM.isValid()) {
            presenter.sendForgotEmail(emailTextView.getText());
        }
    }

    private void showFormError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
