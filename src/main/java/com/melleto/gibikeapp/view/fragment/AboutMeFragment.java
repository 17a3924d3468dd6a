/*
 * Shows the signed-in profile (name, nickname, location, gender with age, profile and cover
 * photos, friend count), read from a content provider through a CursorLoader whose URI is built
 * from the host activity's intent extras. onActivityCreated starts loader 0 with those extras, and
 * onLoadFinished fills the views from the first row. The edit button opens EditProfileActivity
 * with the same extras; when an EditProfileDone event arrives on the bus, its extras replace the
 * intent's and the loader restarts, so the screen refreshes. The friend count starts from the
 * presenter's cached response and is overwritten by FetchFriendEvent, and the profile photo string
 * is shared through a DataFragment found two fragment levels up.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.EditProfileDone;
import com.melleto.gibikeapp.application.events.FetchFriendEvent;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract;
import com.melleto.gibikeapp.model.data.user.UserProfileUriBuilder;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.activity.EditProfileActivity;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AboutMeFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String EXTRA_CHANGED_USER_EMAIL = "EXTRA_CHANGED_USER_EMAIL";
    /**
     * Request code for the edit screen; it is passed to the activity's startActivityForResult, so
     * the result reaches the activity and not this fragment.
     */
    public static final int EDIT_PROFILE_ID = 1090;
    private TextView mFullName;
    private TextView mNickname;
    private TextView mFrom;
    private TextView mGender;
    private TextView mFriends;
    private ImageView mProfile;
    private ImageView mCover;
    private MainPresenter presenter;
    private DataFragment dataFragment;
    /**
     * Maps one-letter gender codes to display labels; filled in onCreate before any cursor is
     * read.
     */
    private Map<String, String> genderMap = new HashMap<>();

    private final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), EditProfileActivity.class);
            // All of the current intent's extras are copied so the edit screen gets the same user
            // data, and the fragment class goes in as a Serializable extra.
            Bundle extras = getActivity().getIntent().getExtras();
            i.putExtras(extras);
            i.putExtra("com.melleto.gibike.EXTRA_PROFILE_FRAGMENT", EditProfileFragment.class);
            getActivity().startActivityForResult(i, EDIT_PROFILE_ID);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each code is registered in both cases, so lookup ignores case for these four letters;
        // any other value, or null, maps to null.
        genderMap.put("f", "Female");
        genderMap.put("F", "Female");
        genderMap.put("m", "Male");
        genderMap.put("M", "Male");
        genderMap.put("n", "Not Specified");
        genderMap.put("N", "Not Specified");
        genderMap.put("o", "Other");
        genderMap.put("O", "Other");
        // Looks up the DataFragment by its simple class name as tag in the grandparent fragment's
        // manager, so this fragment must be nested at least two levels deep.
        dataFragment = (DataFragment) getParentFragment().getParentFragment()
                .getFragmentManager().findFragmentByTag(DataFragment.class.getSimpleName());
        // ProfileData is created lazily so onLoadFinished has an object to write the photo into;
        // with no DataFragment nothing is created.
        if (dataFragment != null && dataFragment.profileData == null) {
            dataFragment.profileData = new DataFragment.ProfileData();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_about_me, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFullName = (TextView) view.findViewById(R.id.full_name);
        mNickname = (TextView) view.findViewById(R.id.nickname);
        mFrom = (TextView) view.findViewById(R.id.from);
        mGender = (TextView) view.findViewById(R.id.gender);
        mFriends = (TextView) view.findViewById(R.id.friends);
        mProfile = (ImageView) view.findViewById(R.id.profile_image);
        mCover = (ImageView) view.findViewById(R.id.cover_image);

        // Kept invisible until onActivityCreated has a count to show.
        mFriends.setVisibility(View.INVISIBLE);
        View edit = view.findViewById(R.id.edit);
        edit.setOnClickListener(editClickListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement MainView.
        presenter = ((MainView) getActivity()).getPresenter();
        // Uses the length of the cached friends array, or 0 when no response has arrived yet; a
        // later FetchFriendEvent replaces this text.
        int friendsSize = 0;
        if (presenter.getLatestFriendsResponse() != null) {
            friendsSize = presenter.getLatestFriendsResponse().length;
        }

        mFriends.setText(getString(R.string.total_friends, String.valueOf(friendsSize)));
        mFriends.setVisibility(View.VISIBLE);

        // onCreateLoader builds the query URI from these extras; initLoader reuses an existing
        // loader 0, for example after rotation, instead of querying again.
        Bundle extras = getActivity().getIntent().getExtras();
        getLoaderManager().initLoader(
                0,
                extras,
                this
        );
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle extras) {
        Uri uri = UserProfileUriBuilder.userProfileFromBundleWithCityAndCountry(extras, getActivity());
        // A null URI fails here at once rather than producing a loader with no query.
        if (uri == null) throw new NullPointerException("uri cannot be null");
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Subscribe
    public void onEditProfileDone(EditProfileDone editProfileDone) {
        // replaceExtras swaps the whole extras bundle, so later edits and loads use the updated
        // values; restartLoader then drops the old cursor and queries with the new URI. With null
        // extras, initLoader keeps any existing loader 0, so nothing is reloaded.
        if (editProfileDone.extras != null) {
            getActivity().getIntent().replaceExtras(editProfileDone.extras);
            Bundle extras = getActivity().getIntent().getExtras();
            getLoaderManager().restartLoader(
                    0,
                    extras,
                    this
            );
        } else {
            getLoaderManager().initLoader(
                    0,
                    editProfileDone.extras,
                    this
            );
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        String fullName;
        String nickname;
        String from;
        String gender;
        long birthday;
        String cover;
        String profile;
        String years;
        // An empty cursor leaves every view as it was.
        if (c.getCount() > 0) {
            c.moveToFirst();
            // Joins first and last name with one space; a null column prints as "null" through %s.
            fullName = String.format("%s %s",
                    c.getString(c.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_NAME)),
                    c.getString(c.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_LAST_NAME))
            );
            nickname = c.getString(c.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_NICKNAME));
            from = c.getString(c.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_LOCATION));
            gender = c.getString(c.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_GENDER));
            birthday = c.getLong(
                    c.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_BIRTHDAY)
            );
            cover = c.getString(
                    c.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_COVER_PHOTO)
            );
            profile = c.getString(
                    c.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_PROFILE_PHOTO)
            );
            // Stored even when empty; this line needs dataFragment to have been found in onCreate.
            dataFragment.profileData.profile = profile;
            // Null or empty photo strings skip decoding and leave the layout's image in place.
            if (!TextUtils.isEmpty(profile)) {
                Bitmap imageProfile = Utils.buildFromBaseDataUri(profile);
                mProfile.setImageBitmap(imageProfile);
            }

            if (!TextUtils.isEmpty(cover)) {
                Bitmap imageCover = Utils.buildFromBaseDataUri(cover);
                mCover.setImageBitmap(imageCover);
            }

            Date birthDate = new Date();
            // A stored 0 counts as no birthday; birthDate then keeps the current time.
            if (birthday != 0) {
                birthDate.setTime(birthday);
            }

            years = Utils.getAges(birthDate);

            mFullName.setText(fullName);
            mNickname.setText(nickname);
            String fromText = this.getString(R.string.profile_from);

            // Location goes into the profile_from format string; null or empty hides the row with
            // GONE so it takes no space.
            if (from != null && !from.isEmpty()) {
                mFrom.setText(String.format(fromText, from));
                mFrom.setVisibility(View.VISIBLE);
            } else {
                mFrom.setVisibility(View.GONE);
            }
            // Replaces the code with its label; an unmapped code makes gender null.
            gender = genderMap.get(gender);

            // An age string of "0" shows the gender alone; any other value uses the gender_and_age
            // format, for example the label and "30".
            if (!years.equalsIgnoreCase("0")) {
                mGender.setText(this.getString(R.string.gender_and_age, gender, years));
            } else {
                mGender.setText(gender);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Subscribe
    public void onFetchFriendEvent(FetchFriendEvent event) {
        // The event's total is passed straight to the total_friends format string, replacing the
        // earlier count.
        mFriends.setText(getString(R.string.total_friends, event.friendsResponse.total));
    }
}
