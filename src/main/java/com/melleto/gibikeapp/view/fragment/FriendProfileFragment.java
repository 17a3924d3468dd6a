/*
 * Shows the profile of the friend stored in the shared DataFragment's
 * friendProfile.selectedFriend. onCreate finds that DataFragment and makes sure its friendProfile
 * holder exists, and onViewCreated binds the views. onActivityCreated then fills the views and
 * sets the parent SocialFragment's toolbar, whose back action pops the parent's child back stack.
 * If no friend is selected, the views and the toolbar are left unchanged. The loan button only
 * posts a ShowBorrowScreenEvent on the bus.
 */
package com.melleto.gibikeapp.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.ShowBorrowScreenEvent;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;

import java.util.Date;

public class FriendProfileFragment extends BaseFragment {

    private ImageView profileView;
    private TextView nicknameView;
    private TextView fullNameView;
    private TextView genderView;
    private DataFragment dataFragment;
    private TextView friendView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DataFragment is looked up by its simple class name in the parent's fragment manager,
        // so this fragment reads the same object that FriendsFragment writes selectedFriend into
        // before the profile is requested.
        dataFragment = (DataFragment) getParentFragment().getFragmentManager().findFragmentByTag(DataFragment.class.getSimpleName());
        // The holder is created only when missing, so a selectedFriend that is already stored is
        // kept.
        if (null != dataFragment && dataFragment.friendProfile == null) {
            dataFragment.friendProfile = new DataFragment.FriendProfileFragmentData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_about_friend, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        profileView = (ImageView) view.findViewById(R.id.profile_image);
        nicknameView = (TextView) view.findViewById(R.id.nickname);
        fullNameView = (TextView) view.findViewById(R.id.full_name);
        genderView = (TextView) view.findViewById(R.id.gender);

        friendView = (TextView) view.findViewById(R.id.friends);

        view.findViewById(R.id.loan).setOnClickListener(loanListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GiBikeTwoOptionToolbar toolbar = ((SocialFragment) getParentFragment()).getToolbar();
        // Everything below needs a selected friend; with none, the views keep their layout
        // defaults.
        if (null != dataFragment.friendProfile.selectedFriend) {
            Friend friend = dataFragment.friendProfile.selectedFriend;

            // An empty or null avatar string leaves the layout's default image in place.
            if (!TextUtils.isEmpty(friend.getAvatar())) {
                Bitmap bitmap = Utils.buildFromBaseDataUri(friend.getAvatar());
                profileView.setImageBitmap(bitmap);
            }

            nicknameView.setText(friend.getFirstName());
            fullNameView.setText(friend.getFullName());

            // A birthday of 0 is treated as unset, so the date keeps the current time; the age
            // string is compared with "0" below to fall back to showing the gender alone.
            Date birthdayDate = new Date();
            if (friend.getBirthday() != 0) {
                birthdayDate.setTime(friend.getBirthday());
            }

            String years = Utils.getAges(birthdayDate);
            String genderCap = Utils.capitalize(friend.getGenderName());
            // For gender "Male" and age "27", gender_and_age formats both values; an age of "0"
            // shows only "Male".
            if (!years.equalsIgnoreCase("0")) {
                genderView.setText(getString(R.string.gender_and_age, genderCap, years));
            } else {
                genderView.setText(genderCap);
            }


            toolbar.setText(getText(R.string.back),
                    getActivity().getString(R.string.friend_profile_title, friend.getFirstName()), null);
            // Back pops the parent's child back stack, returning to the screen that pushed this
            // profile.
            toolbar.setOnClickLeftAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendProfileFragment.this.getParentFragment().getChildFragmentManager().popBackStack();
                }
            });
        }
    }

    /**
     * The loan button does nothing itself; it posts ShowBorrowScreenEvent for a bus subscriber to
     * handle.
     */
    private final View.OnClickListener loanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bus.post(new ShowBorrowScreenEvent());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
