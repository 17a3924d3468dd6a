/*
 * Lets the user send a help message and shows a success panel once it is sent. onCreate makes sure
 * the shared DataFragment has a userProfile holder. The send button passes the typed text and that
 * profile's email to MainPresenter.sendHelp. The BignayHelpMessageEvent reply from the bus then
 * swaps the form for the success view. Each resume sets the parent SettingsFragment's toolbar,
 * whose back action posts ShowMySettingsScreenEvent.
 */
package com.melleto.gibikeapp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.BignayHelpMessageEvent;
import com.melleto.gibikeapp.application.events.ShowMySettingsScreenEvent;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.squareup.otto.Subscribe;

public class HelpFragment extends BaseFragment {

    private MainPresenter presenter;
    private TextView messageView;
    private View helpSuccessMessage;
    private View helpMessage;
    private View buttonSend;
    private DataFragment dataFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataFragment = (DataFragment) getParentFragment().getFragmentManager().findFragmentByTag(DataFragment.class.getSimpleName());
        // The holder is created only when missing; sendHelp reads user.getEmail() from it, so its
        // user must be set before a message is sent.
        if (null != dataFragment && dataFragment.userProfile == null) {
            dataFragment.userProfile = new DataFragment.UserProfile();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bignay_help, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        buttonSend = view.findViewById(R.id.send);
        buttonSend.setOnClickListener(sendListener);
        messageView = (TextView) view.findViewById(R.id.message);
        helpMessage = view.findViewById(R.id.help);
        helpSuccessMessage = view.findViewById(R.id.help_success);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = ((MainView) getActivity()).getPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SettingsFragment) getParentFragment()).getToolbar()
                .setText(getText(R.string.back), getText(R.string.app_information), null);

        ((SettingsFragment) getParentFragment()).getToolbar().setOnClickLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bus.post(new ShowMySettingsScreenEvent());
            }
        });
    }

    private final View.OnClickListener sendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // An empty message sends nothing.
            if (!TextUtils.isEmpty(messageView.getText())) {
                presenter.sendHelp(messageView.getText().toString(), dataFragment.userProfile.user.getEmail());
            }

        }
    };

    @Subscribe
    public void onBignayHelpMessageEvent(BignayHelpMessageEvent event) {
        showSuccessMessage();
    }

    /**
     * INVISIBLE keeps the hidden views' space in the layout, unlike GONE; nothing here shows the
     * form again while this view exists.
     */
    private void showSuccessMessage() {
        buttonSend.setVisibility(View.INVISIBLE);
        helpMessage.setVisibility(View.INVISIBLE);
        messageView.setVisibility(View.INVISIBLE);
        helpSuccessMessage.setVisibility(View.VISIBLE);
    }

}
