/*
 * Shows the user's friends in a three-column grid and lets one be picked for sharing. Pages are
 * requested through the host's SharePresenter: page 1 when the activity is created, then further
 * pages as scrolling nears the end. Each page arrives as a FetchFriendEvent on the Otto bus and is
 * appended to the adapter. Typing filters the loaded friends. Picking one stores it in the
 * retained ShareDataFragment and asks the host to show the share screen. The host activity must
 * implement ShareView.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.melleto.gibikeapp.application.events.FetchFriendEvent;
import com.melleto.gibikeapp.application.util.EndlessRecyclerOnScrollListener;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.presenter.SharePresenter;
import com.melleto.gibikeapp.view.adapter.FriendAdapter;
import com.melleto.gibikeapp.view.viewInterfaces.ShareView;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class SelectFriendFragment extends Fragment  {

   private FriendAdapter mAdapter;
   private SharePresenter mPresenter;
   private RecyclerView mRecyclerView;
   private GridLayoutManager mLayoutManager;
   private EndlessRecycle endlessListener;
   private Bus mBus;
   /**
    * Retained fragment that holds the selection so it survives configuration changes and is
    * visible to the other share screens.
    */
   private ShareDataFragment dataFragment;

   public SelectFriendFragment() {
      super();
   }

   @Override public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Looked up by simple class name. The host must add it under that tag before a friend is
      // picked, because friendSelected writes into it.
      dataFragment = (ShareDataFragment) getFragmentManager()
          .findFragmentByTag(ShareDataFragment.class.getSimpleName());
      // Creates the data holder only once, so a selection stored earlier is kept when this
      // fragment is recreated.
      if (dataFragment  != null && dataFragment.shareFragmentData == null) {
         dataFragment.shareFragmentData = new ShareDataFragment.ShareFragmentData();
      }
   }

   @Nullable
   @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_select_friend, container, false);
   }

   @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      EditText mEditText = (EditText) view.findViewById(R.id.typed_friend);
      mEditText.addTextChangedListener(friendTextWatcher);
      mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
      mLayoutManager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false);
      mRecyclerView.setLayoutManager(mLayoutManager);
   }

   @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      setupToolbar();
      // Registers only once per instance. It is paired with the unregister in onDestroy so events
      // stop arriving after destruction.
      if (mBus == null) {
         mBus = ((ShareView) getActivity()).getBus();
         mBus.register(this);
      }

      mPresenter = ((ShareView) getActivity()).getPresenter();
      mAdapter = new FriendAdapter(getActivity(), mPresenter, friendListener);

      mRecyclerView.setAdapter(mAdapter);
      // The scroll listener requests pages 2 onward. Page 1 is fetched explicitly, and the
      // progress indicator stays up until its event arrives.
      endlessListener = new EndlessRecycle(mLayoutManager, mPresenter, mAdapter);
      mRecyclerView.addOnScrollListener(endlessListener);
      mPresenter.fetchFriends(1);
      ((ShareView) getActivity()).showProgress();
   }

   private void setupToolbar() {
      final GiBikeTwoOptionToolbar toolbar = ((ShareView) getActivity()).getToolbar();
      toolbar.setText(getText(R.string.back), getText(R.string.choose_one_friend), null);
      toolbar.setOnClickLeftAction(new View.OnClickListener() {

         @Override public void onClick(View v) {
            // Back cancels the whole activity, not just this screen.
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
         }
      });
   }

   @Override public void onDestroy() {
      // Null checks cover a fragment destroyed before onActivityCreated set these up.
      if (mRecyclerView != null) {
         mRecyclerView.removeOnScrollListener(endlessListener);
      }
      if (mBus != null) {
         mBus.unregister(this);
      }
      super.onDestroy();
   }

   private final TextWatcher friendTextWatcher = new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
         // Filters only the friends already loaded into the adapter.
         mAdapter.getFilter().filter(s);
      }
   };

   private final FriendAdapter.OnFriendItemSelected friendListener = new FriendAdapter.OnFriendItemSelected() {
      @Override
      public void friendSelected(Friend friend) {
         dataFragment.shareFragmentData.selectedFriend = friend;
         ((ShareView)getActivity()).showShareFragment();
      }
   };

   /**
    * Every event hides the progress indicator and appends its users, so pages accumulate in the
    * order they arrive.
    */
   @Subscribe public void onFetchFriendEvent(FetchFriendEvent event){
      ((ShareView) getActivity()).hideProgress();
      mAdapter.appendData(event.friendsResponse.users);
   }

   /**
    * Static, so it holds the presenter but no reference to the fragment. The base class supplies
    * the page number to onLoadMore.
    */
   private static final class EndlessRecycle extends EndlessRecyclerOnScrollListener {

      private final SharePresenter presenter;

      public EndlessRecycle(GridLayoutManager gridLayoutManager, SharePresenter presenter, FriendAdapter adapter) {
         super(gridLayoutManager, adapter);
         this.presenter = presenter;
      }

      @Override public void onLoadMore(int currentPage) {
         presenter.fetchFriends(currentPage);
      }
   }
}
