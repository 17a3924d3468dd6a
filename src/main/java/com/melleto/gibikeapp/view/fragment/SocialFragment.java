package com.melleto.gibikeapp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.BatteryUpdateEvent;
import com.melleto.gibikeapp.application.events.EditGiBikeProfileDone;
import com.melleto.gibikeapp.application.events.EditProfileDone;
import com.melleto.gibikeapp.application.events.GiFlyConnectedEvent;
import com.melleto.gibikeapp.application.events.ShowAddFriendScreenEvent;
import com.melleto.gibikeapp.application.events.ShowBorrowScreenEvent;
import com.melleto.gibikeapp.application.events.ShowFriendProfileEvent;
import com.melleto.gibikeapp.application.events.ShowNotificationDetailScreen;
import com.melleto.gibikeapp.application.events.ShowRemoveFriendScreenEvent;
import com.melleto.gibikeapp.model.data.notification.NotificationPersistenceContract;
import com.melleto.gibikeapp.model.entities.transactionEntities.BatteryMessage;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.activity.MainActivity;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;
import com.melleto.gibikeapp.view.widget.OnToggleMenuListener;
import com.melleto.gibikeapp.view.widget.SocialMenuView;
import com.melleto.gibikeapp.view.widget.SocialPanelView;
import com.squareup.otto.Subscribe;

/**
 * Hosts the social screens in R.id.social_container through the child fragment manager. Each child
 * is tagged with its simple class name, and lookup, removal and restore all rely on those tags.
 */
public class SocialFragment extends BaseFragment
        implements SocialMenuView.OnSelectMenuListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String EXTRA_NO_INTERNET_DIALOG_NOTIFICATIONS_SHOWN =
            "EXTRA_NO_INTERNET_DIALOG_NOTIFICATIONS_SHOWN";
    private static final String EXTRA_NO_INTERNET_DIALOG_FRIENDS_SHOWN =
            "EXTRA_NO_INTERNET_DIALOG_FRIENDS_SHOWN";
    private static final String EXTRA_FRAGMENT_TAG = "EXTRA_FRAGMENT_TAG";
    private SocialPanelView panel;
    private ProfileFragment profileFragment;
    private FriendsFragment friendsFragment;
    private NotificationFragment notificationFragment;
    private AddFriendsFragment addFriendsFragment;
    private RemoveFriendsFragment removeFriendsFragment;
    private FriendProfileFragment friendProfileFragment;
    private LoanGiBikeFragment loanGiBikeFragment;
    private Fragment requestDetailFragment;
    /**
     * Shared by every detail fragment from ShowNotificationDetailScreen, so at most one is
     * attached at a time.
     */
    private final String FRAGMENT_DETAIL_TAG = "FRAGMENT_DETAIL_TAG";
    private DataFragment dataFragment;
    private MainPresenter presenter;
    private int profileLastPagerSelection = 0;
    private Fragment currentFragment;
    private GiBikeTwoOptionToolbar toolbar;
    /**
     * Saved in the instance bundle and reset when switching between the top-level screens.
     */
    private boolean noInternetConnectivityDialogNotificationsShown = false;
    private boolean noInternetConnectivityDialogFriendsShown = false;

    public SocialFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up in the parent manager by tag. updateMenu and the battery handler dereference
        // it, so it must already be added before this fragment is created.
        dataFragment =
                (DataFragment) getFragmentManager().findFragmentByTag(DataFragment.class.getSimpleName());
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social, container, false);
        return view;
    }

    private void setupToolbar(String tag) {
        // A null tag sets this fragment's own toolbar with the profile title, as used from
        // onViewCreated before any child exists. A known tag whose child field is still null falls
        // through to that same default title.
        if (tag == null && getView() != null) {
            toolbar = (GiBikeTwoOptionToolbar) getView().findViewById(R.id.toolbar);
            toolbar.setText(null, getText(R.string.my_profile_fragment_title), null);
        } else if (tag.equals(ProfileFragment.class.getSimpleName()) && profileFragment != null) {
            profileFragment.setupToolbar();
        } else if (tag.equals(FriendsFragment.class.getSimpleName()) && friendsFragment != null) {
            friendsFragment.setupToolbar();
        } else if (tag.equals(NotificationFragment.class.getSimpleName())
                && notificationFragment != null) {
            notificationFragment.setupToolbar();
        } else {
            toolbar = (GiBikeTwoOptionToolbar) getView().findViewById(R.id.toolbar);
            toolbar.setText(null, getText(R.string.my_profile_fragment_title), null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        panel = (SocialPanelView) view.findViewById(R.id.social_panel);
        ((MainActivity) getActivity()).registerMenutChange(panel);

        setupToolbar(null);


        getChildFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        // Only the three top-level tags retitle the toolbar. Screens pushed onto
                        // the back stack keep whatever toolbar they set up.
                        String tag = getChildFragmentManager().findFragmentById(R.id.social_container).getTag();
                        if(tag != null && (tag.equals(ProfileFragment.class.getSimpleName()) || tag.equals(FriendsFragment.class.getSimpleName()) || tag.equals(NotificationFragment.class.getSimpleName()))) {
                            setupToolbar(tag);
                        }
                    }
                });
    }

    public boolean isNoInternetConnectivityDialogFriendsShown() {
        return noInternetConnectivityDialogFriendsShown;
    }

    public void setNoInternetConnectivityDialogFriendsShown(
            boolean noInternetConnectivityDialogFriendsShown) {
        this.noInternetConnectivityDialogFriendsShown = noInternetConnectivityDialogFriendsShown;
    }

    public boolean isNoInternetConnectivityDialogNotificationsShown() {
        return noInternetConnectivityDialogNotificationsShown;
    }

    public void setNoInternetConnectivityDialogNotificationsShown(
            boolean noInternetConnectivityDialogNotificationsShown) {
        this.noInternetConnectivityDialogNotificationsShown =
                noInternetConnectivityDialogNotificationsShown;
    }

    public int getProfileLastPagerSelection() {
        return profileLastPagerSelection;
    }

    public void setProfileLastPagerSelection(int profileLastPagerSelection) {
        this.profileLastPagerSelection = profileLastPagerSelection;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        panel.setOnToggleListener((OnToggleMenuListener) getActivity());
        panel.setOnSelectMenuListener(this);

        Bundle args = getArguments();
        presenter = ((MainView) getActivity()).getPresenter();

        ((MainActivity) getActivity()).initMenuPosition();

        // On a fresh start a screen is chosen only when arguments exist. With no arguments, no
        // child screen is added here.
        if (savedInstanceState == null) {
            if (args != null) {
                if (args.containsKey("EXTRA_START_FRAGMENT") && args.get("EXTRA_START_FRAGMENT").equals(
                        "EXTRA_START_FRAGMENT_SOCIAL_NOTIFICATIONS_DETAIL")) {
                    showNotificationScreen();
                } else {
                    showProfileScreen();
                }
            }
        } else {
            // Keys must match those written in onSaveInstanceState. A missing key reads as false.
            noInternetConnectivityDialogNotificationsShown = savedInstanceState.getBoolean(
                    EXTRA_NO_INTERNET_DIALOG_NOTIFICATIONS_SHOWN);
            noInternetConnectivityDialogFriendsShown = savedInstanceState.getBoolean(
                    EXTRA_NO_INTERNET_DIALOG_FRIENDS_SHOWN);
            // Null when no child was current at save time; restoreFragment then shows the profile.
            String tag = savedInstanceState.getString(EXTRA_FRAGMENT_TAG);
            restoreFragment(tag);
        }

        boolean showExpandedMenu = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showExpandedMenu = ((MainActivity) getActivity()).getGiBikeSharedPrefs()
                    .getBoolean("KEY_LANDSCAPE_SHOW_EXPANDED_MENU", false);
        } else {
            showExpandedMenu = ((MainActivity) getActivity()).getGiBikeSharedPrefs()
                    .getBoolean("KEY_PORTRAIT_SHOW_EXPANDED_MENU", true);
        }
        // Portrait defaults to an expanded menu and landscape to a collapsed one. The fade is
        // posted so it runs after layout, and the activity check covers the runnable running after
        // detach.
        if (!showExpandedMenu) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    MainActivity mainActivity = ((MainActivity) getActivity());
                    if (mainActivity != null) {
                        mainActivity.fadeOutBottom(false);
                    }
                }
            });
        }

        // Keeps this instance across configuration changes, so fields such as
        // profileLastPagerSelection persist even though they are not in the saved bundle.
        setRetainInstance(true);

        getLoaderManager().initLoader(99, null, this);
    }

    private void restoreFragment(String tag) {

        if (getChildFragmentManager().getFragments() != null) {
            int size = getChildFragmentManager().getFragments().size();
        }

        if (tag == null) {
            showProfileScreen();
        } else if (tag.equals(FriendsFragment.class.getSimpleName()) || tag.equals(
                LoanGiBikeFragment.class.getSimpleName()) || tag.equals(
                FriendProfileFragment.class.getSimpleName())) {
            showFriendsScreen();
        } else if (tag.equals(NotificationFragment.class.getSimpleName())) {
            showNotificationScreen();
        } else if (tag.equals(ProfileFragment.class.getSimpleName())) {
            showProfileScreen();
        } else {
            showProfileScreen();
        }
    }

    /**
     * Removes every child except the profile screen, which is only hidden or shown so its state
     * survives switching. It also refreshes the child-reference fields from the manager and
     * commits its own transaction, separate from the caller's.
     */
    private void removeAllFragments() {
        if (getChildFragmentManager().getFragments() != null) {
            int size = getChildFragmentManager().getFragments().size();
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        friendsFragment = (FriendsFragment) getChildFragmentManager().findFragmentByTag(
                FriendsFragment.class.getSimpleName());

        notificationFragment = (NotificationFragment) getChildFragmentManager().findFragmentByTag(
                NotificationFragment.class.getSimpleName());

        addFriendsFragment = (AddFriendsFragment) getChildFragmentManager().findFragmentByTag(
                AddFriendsFragment.class.getSimpleName());

        removeFriendsFragment = (RemoveFriendsFragment) getChildFragmentManager().findFragmentByTag(
                RemoveFriendsFragment.class.getSimpleName());

        friendProfileFragment =
                (FriendProfileFragment) getChildFragmentManager().findFragmentByTag(
                        FriendProfileFragment.class.getSimpleName());

        loanGiBikeFragment =
                (LoanGiBikeFragment) getChildFragmentManager().findFragmentByTag(
                        LoanGiBikeFragment.class.getSimpleName());

        requestDetailFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_DETAIL_TAG);

        if (friendsFragment != null) {
            transaction.remove(friendsFragment);
        }
        if (notificationFragment != null) {
            transaction.remove(notificationFragment);
        }
        if (addFriendsFragment != null) {
            transaction.remove(addFriendsFragment);
        }
        if (removeFriendsFragment != null) {
            transaction.remove(removeFriendsFragment);
        }
        if (friendProfileFragment != null) {
            transaction.remove(friendProfileFragment);
        }
        if (loanGiBikeFragment != null) {
            transaction.remove(loanGiBikeFragment);
        }
        if (requestDetailFragment != null) {
            transaction.remove(requestDetailFragment);
        }

        transaction.commit();
    }

    private void showProfileScreen() {


        profileFragment = (ProfileFragment) getChildFragmentManager().findFragmentByTag(
                ProfileFragment.class.getSimpleName());

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // The transaction above was begun before this call, so removals and the show/add are two
        // separate commits.
        removeAllFragments();

        if (profileFragment != null) {
            profileFragment.setupToolbar();
            transaction.show(profileFragment).commit();
        } else {
            profileFragment = new ProfileFragment();
            profileFragment.setArguments(getArguments());
            transaction.add(R.id.social_container, profileFragment,
                    ProfileFragment.class.getSimpleName()).commit();
        }

        // Leaving for the profile resets both no-internet flags so those dialogs can appear again.
        // The friends and notification screens each reset only the other screen's flag.
        noInternetConnectivityDialogFriendsShown = false;
        noInternetConnectivityDialogNotificationsShown = false;

        currentFragment = profileFragment;
    }

    private void showFriendsScreen() {

        if (getChildFragmentManager().getFragments() != null) {
            int size = getChildFragmentManager().getFragments().size();
        }

        removeAllFragments();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment tmpFriendsFragment = getChildFragmentManager().findFragmentByTag(
                FriendsFragment.class.getSimpleName());

        // Commit is asynchronous, so a fragment that removeAllFragments just queued for removal
        // can still be found by tag here. It is removed again in this transaction so only the new
        // instance stays.
        if (tmpFriendsFragment != null) {
            transaction.remove(tmpFriendsFragment);
        }

        if (notificationFragment != null) {
            transaction.remove(notificationFragment);
        }


        if (profileFragment != null && profileFragment.isAdded()) {
            transaction.hide(profileFragment);
        }

        // A new instance every time, so the friends list always starts fresh.
        friendsFragment = new FriendsFragment();
        transaction.add(R.id.social_container, friendsFragment,
                FriendsFragment.class.getSimpleName()).commit();

        noInternetConnectivityDialogNotificationsShown = false;

        currentFragment = friendsFragment;
    }

    private void showNotificationScreen() {

        if (getChildFragmentManager().getFragments() != null) {
            int size = getChildFragmentManager().getFragments().size();
        }

        removeAllFragments();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment tmpNotificationFragment = getChildFragmentManager().findFragmentByTag(
                NotificationFragment.class.getSimpleName());

        if (tmpNotificationFragment != null) {
            transaction.remove(tmpNotificationFragment);
        }

        if (profileFragment != null && profileFragment.isAdded()) {
            transaction.hide(profileFragment);
        }

        if (friendsFragment != null) {
            transaction.remove(friendsFragment);
        }

        notificationFragment = new NotificationFragment();
        // Receives this fragment's arguments, including any EXTRA_START_FRAGMENT value.
        notificationFragment.setArguments(getArguments());
        transaction.add(R.id.social_container, notificationFragment,
                NotificationFragment.class.getSimpleName()).commit();

        noInternetConnectivityDialogFriendsShown = false;

        currentFragment = notificationFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (currentFragment != null) {
            // Stores the current child's tag so restoreFragment can reopen the matching screen.
            outState.putString(EXTRA_FRAGMENT_TAG, currentFragment.getTag());
        }

        outState.putBoolean(EXTRA_NO_INTERNET_DIALOG_FRIENDS_SHOWN,
                noInternetConnectivityDialogFriendsShown);
        outState.putBoolean(EXTRA_NO_INTERNET_DIALOG_NOTIFICATIONS_SHOWN,
                noInternetConnectivityDialogNotificationsShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AboutMeFragment.EDIT_PROFILE_ID
                && resultCode == Activity.RESULT_OK) {
            // When the result carries no intent, extras come from the activity's launching intent
            // instead.
            bus.post(new EditProfileDone((data != null) ? data.getExtras() : getActivity().getIntent().getExtras()));
        } else if (requestCode == EditGiBikeProfileFragment.EDIT_GIBIKE_PROFILE_ID
                && resultCode == Activity.RESULT_OK) {
            bus.post(new EditGiBikeProfileDone((data != null) ? data.getExtras() : getActivity().getIntent().getExtras()));
        } else if (requestCode == MyGibikesFragment.NEW_GIBIKE_REQUEST && resultCode == Activity.RESULT_OK) {
            bus.post(new EditGiBikeProfileDone((data != null) ? data.getExtras() : getActivity().getIntent().getExtras()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMenu();
    }

    private void updateMenu() {
        presenter.menuSocial();
        // The battery is drawn only when a battery state exists and the board is connected.
        if (dataFragment.boardData.batteryState != null
                && dataFragment.boardData.connected) {
            panel.updateBattery(dataFragment.boardData.mainState,
                    dataFragment.boardData.batteryState);
        }
    }

    @Override
    public void onProfile() {
        showProfileScreen();
    }

    @Override
    public void onFriends() {
        showFriendsScreen();
    }

    @Override
    public void onNotification() {
        showNotificationScreen();
    }

    public GiBikeTwoOptionToolbar getToolbar() {
        return toolbar;
    }

    @Subscribe
    public void onShowNotificationDetailScreen(ShowNotificationDetailScreen event) {

        hideProfileFragment();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        Fragment tmpRequestDetailFragment =
                getChildFragmentManager().findFragmentByTag(FRAGMENT_DETAIL_TAG);

        if (tmpRequestDetailFragment != null) {
            transaction.remove(tmpRequestDetailFragment);
        }

        transaction.add(R.id.social_container, event.fragment, FRAGMENT_DETAIL_TAG)
                .addToBackStack(null)
                .commit();
    }

    @Subscribe
    public void onShowAddFriendScreen(ShowAddFriendScreenEvent event) {

        hideProfileFragment();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment tmpAddFriendsFragment = getChildFragmentManager().findFragmentByTag(AddFriendsFragment.class.getSimpleName());

        if (tmpAddFriendsFragment != null) {
            transaction.remove(tmpAddFriendsFragment);
        }

        addFriendsFragment = new AddFriendsFragment();
        transaction.add(R.id.social_container, addFriendsFragment,
                AddFriendsFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();

        currentFragment = addFriendsFragment;
    }

    @Subscribe
    public void onShowRemoveFriendScreen(ShowRemoveFriendScreenEvent event) {

        hideProfileFragment();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment tmpRemoveFriendsFragment = getChildFragmentManager().findFragmentByTag(RemoveFriendsFragment.class.getSimpleName());

        if (tmpRemoveFriendsFragment != null) {
            transaction.remove(tmpRemoveFriendsFragment);
        }

        removeFriendsFragment = new RemoveFriendsFragment();
        transaction.add(R.id.social_container, removeFriendsFragment,
                RemoveFriendsFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();

        currentFragment = removeFriendsFragment;
    }

    @Subscribe
    public void onShowFriendProfile(ShowFriendProfileEvent event) {

        hideProfileFragment();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment tmpFriendProfileFragment = getChildFragmentManager().findFragmentByTag(FriendProfileFragment.class.getSimpleName());

        if (tmpFriendProfileFragment != null) {
            transaction.remove(tmpFriendProfileFragment);
        }

        friendProfileFragment = new FriendProfileFragment();
        transaction.add(R.id.social_container, friendProfileFragment,
                FriendProfileFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();

        currentFragment = friendProfileFragment;
    }

    /**
     * Commits only when the profile is added; otherwise nothing happens.
     */
    private void hideProfileFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (profileFragment != null && profileFragment.isAdded()) {
            transaction.hide(profileFragment);
            transaction.commit();
        }
    }

    @Subscribe
    public void onShowBorrowScreen(ShowBorrowScreenEvent event) {

        // The profile is hidden in its own commit before the borrow screen is pushed.
        hideProfileFragment();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment tmploanGiBikeFragment = getChildFragmentManager().findFragmentByTag(
                LoanGiBikeFragment.class.getSimpleName());

        if (tmploanGiBikeFragment != null) {
            transaction.remove(tmploanGiBikeFragment);
        }

        loanGiBikeFragment = new LoanGiBikeFragment();
        transaction.add(R.id.social_container, loanGiBikeFragment,
                LoanGiBikeFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();

        currentFragment = loanGiBikeFragment;
    }

    @Subscribe
    public void onBLEGiFlyConnected(GiFlyConnectedEvent event) {
        // On disconnect the panel shows an all-false main state and a zero battery. The shared
        // board data is not changed here.
        if (!event.connected) {
            panel.updateBattery(
                    new MainMessage(false, false, false, MainMessage.Assistance.TYPE_0),
                    new BatteryMessage(false, 0));
        }
    }

    @Subscribe
    public void onBatteryMessageUpdate(BatteryUpdateEvent event) {
        BatteryMessage newBatteryMessage = event.batteryMessage;
        // Stored in the shared board data so updateMenu redraws it on resume.
        dataFragment.boardData.batteryState = newBatteryMessage;
        panel.updateBattery(dataFragment.boardData.mainState, newBatteryMessage);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(),
                NotificationPersistenceContract.NotificationEntry.buildUriUnreadNotification(),
                null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Any unread row lights the indicator; an empty cursor clears it.
        boolean hasNotifications = (data.getCount() > 0);
        panel.updateNotification(hasNotifications);
        ((MainActivity) getActivity()).updateNotifications(hasNotifications);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // With the cursor gone, the indicator is cleared rather than left showing stale data.
        panel.updateNotification(false);
    }

    /**
     * Exactly one of the three menu items is marked selected.
     */
    public void menuProfile() {
        panel.updateMenu(true, false, false);
    }
    public void menuFriends() {
        panel.updateMenu(false, true, false);
    }
    public void menuNotification() {
        panel.updateMenu(false, false, true);
    }
}
