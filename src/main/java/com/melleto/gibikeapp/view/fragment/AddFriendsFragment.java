/*
 * Lets the user pick friends from a three-column grid, narrowed by the text typed in the search
 * field, and add them through FriendPresenter. It borrows the parent SocialFragment's toolbar: the
 * left action pops the parent's child back stack and the right action sends the selected friends.
 * When the resulting AddFriendsEvent arrives on the bus, a dialog reports how many were added and
 * its OK button leaves the screen. The adapter's selection is saved and restored with the
 * fragment's instance state.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.AddFriendsEvent;
import com.melleto.gibikeapp.application.util.MultiChoiceMode;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.presenter.FriendPresenter;
import com.melleto.gibikeapp.view.adapter.AddFriendAdapter;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;
import com.squareup.otto.Subscribe;

import java.util.List;

public class AddFriendsFragment extends BaseFragment {

    private GridLayoutManager mLayoutManager;
    private FriendPresenter presenter;
    private AddFriendAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private GiBikeTwoOptionToolbar toolbar;

    private TextWatcher typeFriendWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit filters the adapter with the whole current text, not only the changed
            // part.
            mAdapter.getFilter().filter(s);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_friend, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        EditText friendsEditText = (EditText) view.findViewById(R.id.typed_friend);
        friendsEditText.addTextChangedListener(typeFriendWatcher);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);

        // Three columns, scrolling vertically, not reversed.
        mLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The parent must be a SocialFragment; its toolbar is shared, so this screen overwrites
        // its labels and both actions each time its activity is created.
        toolbar = ((SocialFragment) getParentFragment()).getToolbar();
        toolbar.setText(getText(R.string.back), getText(R.string.find_friends), getText(R.string.done));
        toolbar.setOnClickLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the parent's child back stack, going back to the previous child screen of
                // SocialFragment.
                getParentFragment().getChildFragmentManager().popBackStack();
            }
        });
        toolbar.setOnClickRightAction(addFriendsListener);

        // The host activity must implement MainView.
        presenter = ((MainView) getActivity()).getFriendPresenter();
        mAdapter = new AddFriendAdapter(getActivity(), presenter, new MultiChoiceMode(), mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        // Restores the selection only when the fragment is being recreated.
        if (savedInstanceState != null) {
            mAdapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mAdapter is null until onActivityCreated, so saving before that stores nothing.
        if (mAdapter != null) {
            mAdapter.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    private View.OnClickListener addFriendsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final List<Friend> friends = mAdapter.getSelectedFriends();
            // With nothing selected, the right action does nothing.
            if (!friends.isEmpty()) {
                presenter.addFriends(friends);
            }
        }
    };


    @Subscribe
    public void onAddFriendsEvent(final AddFriendsEvent event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.find_friends);
        // The event's size is put into the message as text, for example 3 becomes "3".
        builder.setMessage(getActivity().getString(R.string.add_friend_done, String.valueOf(event.size)));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaves this screen through the parent's child back stack, then closes the
                // dialog.
                getParentFragment().getChildFragmentManager().popBackStack();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
