/*
 * Backs a RecyclerView of friends, where a tap reports the friend to the OnFriendItemSelected
 * listener. Rows come from appendData, which adds friends not already present and mirrors them
 * into oldList; clear empties both. getFilter asks the presenter's filterFriends for matches and
 * shows them, and an empty query puts back everything held in oldList.
 */
package com.melleto.gibikeapp.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.presenter.SharePresenter;
import com.melleto.gibikeapp.view.widget.FriendItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Adapter used to displays a list of friends
 */
public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> implements Filterable {

    public interface OnFriendItemSelected {
        void friendSelected(Friend friend);
    }

    private final SharePresenter presenter;
    /**
     * May be null, in which case clicks are ignored.
     */
    private final OnFriendItemSelected listener;
    private List<Friend> mFriends = Collections.emptyList();
    private final Context context;
    /**
     * Every friend appended since the last clear, without duplicates. An empty query restores the
     * list from here.
     */
    private final List<Friend> oldList=new ArrayList<>();

    public FriendAdapter(Context context, SharePresenter presenter, OnFriendItemSelected listener) {
        this.context = context;
        this.presenter = presenter;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.friend_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String nickname = mFriends.get(position).getNickname();
        final String fullName = mFriends.get(position).getFullName();
        final String profile = mFriends.get(position).getAvatar();
        holder.onBind(profile, nickname, fullName);
    }

    public void onItemClicked(final int position) {
        // Position -1 (no adapter position) and positions past the end are ignored.
        if (listener != null && position != -1 && position < mFriends.size()) {
            listener.friendSelected(mFriends.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mFriends.size();
    }

    public void appendData(final Friend[] friends) {
        // The immutable initial list is replaced before anything is added to it.
        if (mFriends.isEmpty()) {
            mFriends = new ArrayList<>();
        }
        for (Friend result : friends) {
            // Duplicates are skipped by equals: appending [A, B] and then [B, C] leaves [A, B, C].
            if (!mFriends.contains(result)) {
                mFriends.add(result);
            }
        }
        // Keeps oldList in step with mFriends, so later filtering can bring back any friend
        // appended since the last clear.
        for (Friend friend : mFriends) {
            if (!oldList.contains(friend)) {
                oldList.add(friend);
            }
        }
        notifyDataSetChanged();

    }

    /**
     * Empties the rows and the filter's copy, so that a reload replaces the list.
     */
    public void clear() {
        mFriends.clear();
        oldList.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                final FilterResults result = new FilterResults();
                if (presenter != null) {
                    // Matching is done by the presenter. A null or empty answer leaves count 0.
                    final Friend[] friends = presenter.filterFriends(constraint);
                    if (friends != null && friends.length > 0) {
                        result.values = friends;
                        result.count = friends.length;
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                // The immutable initial list is replaced rather than cleared, so addAll below
                // works.
                if (mFriends.isEmpty()) {
                    mFriends = new ArrayList<>();
                } else {
                    mFriends.clear();
                }

                if (constraint.length() > 0) {
                    if (results != null && results.count > 0) {
                        final Friend[] friends = (Friend[]) results.values;
                        mFriends.addAll(Arrays.asList(friends));
                    } else {
                        if (mFriends.isEmpty()) {
                            mFriends = new ArrayList<>();
                        } else {
                            mFriends.clear();
                        }
                    }
                } else {
                    // An empty query restores the full list
                    mFriends.addAll(oldList);
                }
                notifyDataSetChanged();
            }
        };
    }

    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FriendItemView friendItemView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            friendItemView = (FriendItemView) itemView;

        }


        public void onBind(String profile, String nickname, String fullName) {
            friendItemView.bind(profile, nickname, fullName);
        }

        @Override
        public void onClick(final View v) {
            // Passes the holder's current adapter position, which onItemClicked checks against -1
            // and the list size.
            onItemClicked(getAdapterPosition());
        }
    }
}
