/*
 * Shows a two-page profile pager with a page indicator inside the parent SocialFragment. Page 1
 * keeps the screen on and page 0 clears that flag. The start page comes from a one-shot argument
 * or from the page the parent saved in onStop. Results from the edit-profile and new-bike requests
 * are re-posted on the bus as EditGiBikeProfileDone.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.EditGiBikeProfileDone;
import com.melleto.gibikeapp.view.adapter.ProfilePageAdapter;
import com.melleto.gibikeapp.view.widget.PageIndicator;

public class ProfileFragment extends BaseFragment {

    private ProfilePageAdapter adapter;
    private ViewPager pager;
    private PageIndicator indicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (PageIndicator) view.findViewById(R.id.indicator);

        // The child fragment manager is used so the page fragments belong to this fragment rather
        // than to the activity.
        adapter = new ProfilePageAdapter(getChildFragmentManager(), getActivity());
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions other than 0 and 1 leave the window flag as it was.
                switch (position) {
                    case 0:
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        break;
                    //If from my profile to giFlyBikes screen, keep the screen visible until the screen is changed again
                    case 1:
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        indicator.setViewPager(pager);

        Bundle extras = getArguments();
        // The argument that opens the bikes page is removed once used, so it applies a single
        // time. Without it, the page saved in onStop by the parent is restored, which only matters
        // when it was 1.
        if(extras != null && extras.get("EXTRA_START_FRAGMENT") != null && extras.get("EXTRA_START_FRAGMENT").equals("EXTRA_START_FRAGMENT_SOCIAL_PROFILE_MY_GIBIKES")){
            extras.remove("EXTRA_START_FRAGMENT");
            showMyGiFlyBikesScreen();
        }
        else if(((SocialFragment) getParentFragment()).getProfileLastPagerSelection() == 1)
            showMyGiFlyBikesScreen();

        // Sets the flag from the page actually showing, which also covers staying on page 0 with
        // no page-change callback.
        if (pager.getCurrentItem() == 1)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the keep-screen-on flag so it does not stay on the activity window after this
        // fragment is gone.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void showMyGiFlyBikesScreen(){
        pager.setCurrentItem(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
    }

    /**
     * Saves the current page into the parent SocialFragment, which is what onViewCreated reads to
     * restore the page later.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((SocialFragment) getParentFragment()).setProfileLastPagerSelection(pager.getCurrentItem());
    }

    public void setupToolbar() {
        ((SocialFragment) getParentFragment()).menuProfile();
        if (((SocialFragment) getParentFragment()).getToolbar() != null)
            ((SocialFragment) getParentFragment()).getToolbar().setText(null, getText(R.string.my_profile), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes with RESULT_OK post the same event. The result intent's extras are
        // used when there is one, otherwise the activity's own intent extras. Any other result
        // goes to the superclass.
        if(requestCode == EditGiBikeProfileFragment.EDIT_GIBIKE_PROFILE_ID && resultCode == Activity.RESULT_OK){
            bus.post(new EditGiBikeProfileDone(data != null ? data.getExtras() : getActivity().getIntent().getExtras()));
        }
        else if(requestCode == MyGibikesFragment.NEW_GIBIKE_REQUEST && resultCode == Activity.RESULT_OK){
            bus.post(new EditGiBikeProfileDone(data != null ? data.getExtras() : getActivity().getIntent().getExtras()));
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
