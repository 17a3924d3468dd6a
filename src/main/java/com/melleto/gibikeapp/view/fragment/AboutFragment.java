/*
 * Fills in the about screen and, each time it resumes, takes over the toolbar of its parent
 * SettingsFragment. The fragment must therefore be a child of SettingsFragment, or the casts in
 * onResume fail.
 */
package com.melleto.gibikeapp.view.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.ShowMySettingsScreenEvent;
import com.melleto.gibikeapp.application.util.Logger;

/**
 * App information shown inside SettingsFragment: the app's name and installed version. The
 * toolbar's back action returns to my settings.
 */
public class AboutFragment extends BaseFragment {
    private static final String TAG = Logger.makeLogTag(AboutFragment.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView versionView = (TextView) view.findViewById(R.id.version);
        // Stays empty if the package lookup fails, leaving only the app name and a trailing space.
        String versionName = "";
        try {
            // Flag 0 asks for the basic package info, which is enough for versionName.
            versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.LOGE(TAG, "Package not found", e);
        }
        versionView.setText(getString(R.string.app_name) + " " + versionName);
    }

    @Override
    public void onResume() {
        // Done on every resume rather than once, so the parent's toolbar shows this screen's
        // titles and back action again whenever this fragment returns to the front.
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
}
