/*
 * Takes a serial code typed by the user and, when the activate button is pressed, hands the
 * non-empty text to the SerialPresenter of the host activity, which must implement SerialView.
 * Empty input shows a short toast instead. Views and the bold typeface are set up in
 * onViewCreated, and the presenter is fetched later in onActivityCreated.
 */
package com.melleto.gibikeapp.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.FontUtil;
import com.melleto.gibikeapp.presenter.SerialPresenter;
import com.melleto.gibikeapp.view.viewInterfaces.SerialView;

public class ActivationSerialFragment extends Fragment {

    private EditText codeEditText;
    private SerialPresenter presenter;

    private final View.OnClickListener activateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // TextUtils.isEmpty counts both null and zero-length text as empty; text made only of
            // spaces still goes to the presenter.
            if (!TextUtils.isEmpty(codeEditText.getText())) {
                final CharSequence temp = codeEditText.getText();
                presenter.registerSerial(temp.toString());
            } else {
                sendErrorMessage(getString(R.string.error_empty_serial_code));
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_serial_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The description uses the framework id text1 inside this layout.
        TextView description = (TextView) view.findViewById(android.R.id.text1);
        codeEditText = (EditText) view.findViewById(R.id.code_manual);
        Button activateButton = (Button) view.findViewById(R.id.activate);
        activateButton.setOnClickListener(activateClickListener);
        Typeface typeface = FontUtil.provideUmaBold(getActivity());
        description.setTypeface(typeface);
        codeEditText.setTypeface(typeface);
        activateButton.setTypeface(typeface);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned only once the activity exists; the click listener uses it.
        presenter = ((SerialView) getActivity()).getPresenter();
    }

    private void sendErrorMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
