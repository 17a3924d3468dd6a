/*
 * Shows the user's friends in a three-column grid with multi-choice selection, filters the list as
 * text is typed, and sends the selected friends to the FriendPresenter for removal when the
 * toolbar's right action is tapped. The result comes back as a RemoveFriendsEvent handled through
 * Otto's @Subscribe, which opens a dialog with the number removed. Confirming that dialog returns
 * to the previous screen and asks the MainPresenter to fetch the friends again. The adapter is
 * built in onActivityCreated because it needs presenters from the hosting activity and the
 * RecyclerView set up in onViewCreated.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.RemoveFriendsEvent;
import com.melleto.gibikeapp.application.util.MultiChoiceMode;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.presenter.FriendPresenter;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.adapter.RemoveFriendAdapter;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;
import com.squareup.otto.Subscribe;

import java.util.List;

public class RemoveFriendsFragment extends BaseFragment {
    private GiBikeTwoOptionToolbar toolbar;
    private RemoveFriendAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private FriendPresenter presenter;
    private RecyclerView mRecyclerView;
    private MainPresenter mainPresenter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        EditText typeFriend = (EditText) view.findViewById(R.id.typed_friend);
        typeFriend.addTextChangedListener(typeFriendWatcher);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        // Three columns, vertical scrolling, not reversed.
        mLayoutManager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar belongs to the parent, which must be a SocialFragment or the cast throws.
        // This screen overwrites the toolbar's labels and both click actions.
        toolbar = ((SocialFragment) getParentFragment()).getToolbar();
        toolbar.setText(getText(R.string.back), getText(R.string.find_friends), getText(R.string.done));
        toolbar.setOnClickLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the parent's child back stack returns to whatever screen was below this
                // one inside SocialFragment.
                getParentFragment().getChildFragmentManager().popBackStack();
            }
        });

        toolbar.setOnClickRightAction(addFriendsListener);

        // The hosting activity must implement MainView. Both presenters come from it, so the
        // activity shares them with other screens.
        presenter = ((MainView) getActivity()).getFriendPresenter();
        mainPresenter = ((MainView) getActivity()).getPresenter();
        mAdapter = new RemoveFriendAdapter(getActivity(), presenter, new MultiChoiceMode(), mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        // Restoring runs after the new adapter exists, so saved selections are applied to it.
        if (savedInstanceState != null) {
            mAdapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mAdapter is only assigned in onActivityCreated, so it can still be null here.
        if (mAdapter != null) {
            mAdapter.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    private TextWatcher typeFriendWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The whole current text is passed on each edit, so every change re-filters from the
            // complete string rather than from the previous result.
            mAdapter.getFilter().filter(s);
        }
    };

    private View.OnClickListener addFriendsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selection comes from the adapter's MultiChoiceMode state and is passed to the
            // presenter unchanged, even when it is empty.
            List<Friend> selectedFriends = mAdapter.getSelectedFriends();
            presenter.removeFriends(selectedFriends);
        }
    };

    @Subscribe
    public void onRemoveFriendsEvent(RemoveFriendsEvent event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.find_friends);
        // The count is formatted into the message as text. For example, event.size 3 fills the
        // placeholder with "3".
        builder.setMessage(getActivity().getString(R.string.remove_friends_message, String.valueOf(event.size)));
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Going back comes first, then the friends list is requested again through
                        // fetchFriends(1), so the previous screen can show the updated friends.
                        getParentFragment().getChildFragmentManager().popBackStack();
                        mainPresenter.fetchFriends(1);
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
