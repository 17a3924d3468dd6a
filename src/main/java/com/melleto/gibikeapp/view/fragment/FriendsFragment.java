/*
 * Shows the user's friends in a three-column grid that pages in more as the user scrolls, and
 * offers add, remove and lend actions. MainPresenter fetches the pages, and each result comes back
 * as a FetchFriendEvent. That event clears the adapter for page 1, appends rows, or shows a
 * placeholder when the total is 0. Friend added, removed and updated events all reload from page
 * 1. The lend button starts a CursorLoader over the owner's serials and opens the share screen
 * only if a row exists; lendRequested makes sure that loader results arriving without a tap are
 * ignored.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.AddFriendsEvent;
import com.melleto.gibikeapp.application.events.FetchFriendEvent;
import com.melleto.gibikeapp.application.events.FriendsUpdatedEvent;
import com.melleto.gibikeapp.application.events.RemoveFriendsEvent;
import com.melleto.gibikeapp.application.events.ShowAddFriendScreenEvent;
import com.melleto.gibikeapp.application.events.ShowFriendProfileEvent;
import com.melleto.gibikeapp.application.events.ShowRemoveFriendScreenEvent;
import com.melleto.gibikeapp.application.util.EndlessRecyclerOnScrollListener;
import com.melleto.gibikeapp.application.util.NetworkUtils;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.presenter.FriendPresenter;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.activity.MainActivity;
import com.melleto.gibikeapp.view.activity.ShareActivity;
import com.melleto.gibikeapp.view.adapter.FriendAdapter;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.squareup.otto.Subscribe;

public class FriendsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView mRecyclerView;
    private FriendAdapter mAdapter;
    /**
     * Scroll listener that asks for the next page; it is created in onActivityCreated once the
     * adapter exists.
     */
    private EndlessRecycle endlessListener;
    private GridLayoutManager mLayoutManager;
    private DataFragment dataFragment;
    private FriendPresenter friendsPresenter;
    private MainPresenter mainPresenter;
    /**
     * Request code for the share screen, which is started from the parent fragment so the parent
     * receives the result.
     */
    public static final int SHARE_BIKE_REQUEST_CODE = 1823;

    private View noFriendsLayout;

    /**
     * Set by a lend tap and cleared on the first load result after it, because the loader can
     * deliver a cursor again without a new tap.
     */
    private boolean lendRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataFragment = (DataFragment) getParentFragment().getFragmentManager().findFragmentByTag(DataFragment.class.getSimpleName());
        if (null != dataFragment && dataFragment.friendProfile == null) {
            dataFragment.friendProfile = new DataFragment.FriendProfileFragmentData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.add).setOnClickListener(addListener);
        view.findViewById(R.id.remove).setOnClickListener(removeListener);
        view.findViewById(R.id.lend).setOnClickListener(lendListener);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        // Three columns, scrolling vertically, not reversed.
        mLayoutManager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    @Subscribe
    public void onNotificationFriendRequestAccepted(FriendsUpdatedEvent event) {
        // Reloads from page 1, which onFetchFriendEvent treats as a full replacement of the rows.
        mainPresenter.fetchFriends(1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        friendsPresenter = ((MainView) getActivity()).getFriendPresenter();
        mainPresenter = ((MainView) getActivity()).getPresenter();
        // The adapter starts with no data; rows arrive only through renderFriends.
        mAdapter = new FriendAdapter(getActivity(), null, friendListener);
        mRecyclerView.setAdapter(mAdapter);
        endlessListener = new EndlessRecycle(mLayoutManager, friendsPresenter, mAdapter);
        mRecyclerView.addOnScrollListener(endlessListener);

        // Shows the presenter's last cached friends right away; the page 1 fetch below then clears
        // and replaces them.
        Friend[] friends = mainPresenter.getLatestFriendsResponse();
        if (null != friends && friends.length > 0) {
            renderFriends(friends);
        }
        // The offline message is skipped while the flag on SocialFragment is set, so returning to
        // this tab offline does not repeat it.
        if (!NetworkUtils.isConnected(getActivity()) && !((SocialFragment) getParentFragment()).isNoInternetConnectivityDialogFriendsShown()) {
            ((MainActivity) getActivity()).getPresenter().showNetworkErrorMessage();
            ((SocialFragment) getParentFragment()).setNoInternetConnectivityDialogFriendsShown(true);
        }
        mainPresenter.fetchFriends(1);
    }

    private void renderFriends(Friend[] friends) {
        // The placeholder is removed only when both the container and the placeholder exist; the
        // reference is then dropped so showNoFriendsLayout can add it again later.
        FrameLayout friendsContainer = (FrameLayout) getActivity().findViewById(R.id.friendsContainer);
        if (null != friendsContainer && noFriendsLayout != null) {
            friendsContainer.removeView(noFriendsLayout);
            noFriendsLayout = null;
        }

        // Always appends; for page 1 the caller clears the adapter first.
        mAdapter.appendData(friends);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
    }

    public void setupToolbar() {
        ((SocialFragment) getParentFragment()).menuFriends();
        if (((SocialFragment) getParentFragment()).getToolbar() != null) {
            ((SocialFragment) getParentFragment()).getToolbar()
                    .setText(null, getText(R.string.my_gibikers_friends), null);
        }
    }

    @Subscribe
    public void onFetchFriendEvent(FetchFriendEvent event) {
        // Page 1 is a reload: it replaces the adapter's rows, later pages add to them. A total of
        // 0 shows the placeholder instead.
        if (event.friendsResponse.page == 1) {
            mAdapter.clear();
        }
        if (event.friendsResponse.total != 0) {
            renderFriends(event.friendsResponse.users);
        } else {
            showNoFriendsLayout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Paging listener; the base class decides when to call onLoadMore and with which page number.
     * Fetching goes through the enclosing fragment's mainPresenter.
     */
    private final class EndlessRecycle extends EndlessRecyclerOnScrollListener {

        private final FriendPresenter presenter;

        public EndlessRecycle(GridLayoutManager gridLayoutManager,
                FriendPresenter friendPresenter, FriendAdapter friendAdapter) {
            super(gridLayoutManager, friendAdapter);
            presenter = friendPresenter;
        }

        @Override
        public void onLoadMore(int current_page) {
            mainPresenter.fetchFriends(current_page);
        }
    }

    private final FriendAdapter.OnFriendItemSelected friendListener = new FriendAdapter.OnFriendItemSelected() {
        @Override
        public void friendSelected(Friend friend) {
            // The selection is written to DataFragment before the event is posted, so
            // FriendProfileFragment can read it when it is created.
            dataFragment.friendProfile.selectedFriend = friend;
            bus.post(new ShowFriendProfileEvent(friend));
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id,
            Bundle args) {
        // A non-empty result from this URI opens the share screen in onLoadFinished; an empty one
        // shows the nothing-to-share dialog.
        return new CursorLoader(getActivity(), UserSerialPersistenceContract.UserSerialEntry.buildUriOwnerSerial(), null, null, null, null);
    }

    private void showNoFriendsLayout() {
        View view = getView();
        if (null != view) {
            FrameLayout friendsContainer = (FrameLayout) view.findViewById(R.id.friendsContainer);
            // The placeholder is inflated and added only once; while it stays referenced, more
            // empty results do nothing.
            if (null == noFriendsLayout) {
                // Inflated without a parent, so addView gives it the FrameLayout's default layout
                // params.
                noFriendsLayout = getActivity().getLayoutInflater().inflate(R.layout.no_friends_layout, null);
                if (noFriendsLayout != null) {
                    friendsContainer.addView(noFriendsLayout);
                    //noinspection ConstantConditions
                    noFriendsLayout.findViewById(R.id.findFriendsBtn).setOnClickListener(addListener);
                }
            }
        }
    }

    private final View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bus.post(new ShowAddFriendScreenEvent());
        }
    };

    private final View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bus.post(new ShowRemoveFriendScreenEvent());
        }
    };

    private final View.OnClickListener lendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            lendRequested = true;
            // Loader id 555; initLoader reuses an existing loader with that id, so a second tap
            // can be answered with its last cursor instead of a new query.
            getLoaderManager().initLoader(555, null, FriendsFragment.this);
        }
    };

    @Subscribe
    public void onFriendsRemovedEvent(RemoveFriendsEvent event) {
        mainPresenter.fetchFriends(1);
    }

    @Subscribe
    public void onFriendsAddedEvent(AddFriendsEvent event) {
        mainPresenter.fetchFriends(1);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results that did not come from a lend tap are ignored.
        if (!lendRequested) {
            return;
        }
        lendRequested = false;
        // With at least one row, the share screen opens with ShareGiBikeFragment named in
        // EXTRA_FRAGMENT; otherwise a dialog says there is nothing to share.
        if (data.getCount() > 0) {
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            intent.putExtra("com.melleto.gibike.EXTRA_FRAGMENT", ShareGiBikeFragment.class.getName());
            getParentFragment().startActivityForResult(intent, SHARE_BIKE_REQUEST_CODE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.share_gibike_title);
            builder.setMessage(R.string.no_gibike_to_share_message);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //NOP
    }

    /**
     * Reloads the list from page 1 for callers outside this fragment.
     */
    public void fetchFriends() {
        mainPresenter.fetchFriends(1);
    }

}
