package com.melleto.gibikeapp.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.ChoiceMode;
import com.melleto.gibikeapp.application.util.Lists;
import com.melleto.gibikeapp.application.util.SingleChoiceMode;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.presenter.FriendPresenter;
import com.melleto.gibikeapp.view.widget.FriendChoiceItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Adapter class working with {@link RecyclerView}
 */
public class RemoveFriendAdapter extends RecyclerView.Adapter<RemoveFriendAdapter.ViewHolder>
                implements Filterable {

    /*Friends collection*/
    private List<Friend> mFriends = Collections.emptyList();

    /*Friend ChoiceItem View Mode*/
    private final ChoiceMode choiceMode;

    /*Friend Presenter*/
    private final FriendPresenter presenter;

    /*Context of the application*/
    private final Context context;

    /*RecyclerView*/
    private final RecyclerView rv;

    /**
     * Simple constructor
     * @param context    of the application
     * @param presenter  of the fragment
     * @param choiceMode  of the View items
     * @param rv        RecyclerView instance
    */
    public RemoveFriendAdapter(Context context, FriendPresenter presenter, ChoiceMode choiceMode
                    , RecyclerView rv) {
        // The RecyclerView is kept so that onChecked can reach the holder of the previous
        // single-choice position.
        this.context = context;
        this.presenter = presenter;
        this.choiceMode = choiceMode;
        this.rv = rv;
    }

    @Override
    public RemoveFriendAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        
        RemoveFriendAdapter.ViewHolder view= new ViewHolder(inflater
                .inflate(R.layout.friend_choice_item_view, parent, false));
        return view;
    }

    @Override
    public void onBindViewHolder(RemoveFriendAdapter.ViewHolder vh, int position) {
        String fullName;
        String nickName;
        String profile;

        // Positions index the current filtered list directly.
        nickName = mFriends.get(position).getNickname();
        fullName = mFriends.get(position).getFullName();
        profile = mFriends.get(position).getAvatar();

        vh.onBind(profile, nickName, fullName);
    }

    @Override
    public int getItemCount() {
        return mFriends.size();
    }

    /**
     *
     * @return list of selected friends
     */
    public List<Friend> getSelectedFriends() {
        // Selection is stored by position in choiceMode, not by friend, so the result depends on
        // the order of the list that is currently shown.
        List<Friend> friends = Lists.newArrayList();
        for (int i = 0; i < mFriends.size(); i++) {
            if (isChecked(i)) {
                friends.add(mFriends.get(i));
            }
        }
        return friends;
    }

    /**
     * Save view status state
     * @param bundle to save status in case
     *               when app entries pause state.
     */
    public void onSaveInstanceState(Bundle bundle) {
        choiceMode.onSaveInstanceState(bundle);
    }

    /**
     * Restore view status in case when app.
     * entries pause state.
     * @param bundle  to save status in case
     *               when app entries pause state.
     */
    public void onRestoreInstanceState(Bundle bundle) {
        choiceMode.onRestoreInstanceState(bundle);
    }

    /**
     * Check status of the item
     * @param position of the item
     * @return status of the ChoiceItem
     */
    public boolean isChecked(int position) {
        return choiceMode.isChecked(position);
    }

    /**
     * Set the checked status of an item
     * @param position of the item
     * @param checked  status
     */
    public void onChecked(int position, boolean checked) {
        // In single-choice mode, the view of the previously checked row is cleared before the new
        // position is recorded. If that row is off screen, no holder is found, and it takes its
        // state from choiceMode when it is bound again.
        if (choiceMode.isSingleChoice()) {
            int checkedPos = ((SingleChoiceMode) choiceMode).getCheckedPosition();
            if (checkedPos >= 0) {
                ViewHolder view = (ViewHolder) rv.findViewHolderForLayoutPosition(checkedPos);
                if (view!=null) {
                view.setChecked(false);
                }
            }
        }
        // The choiceMode state is the one source that onBind and onClick read back.
        choiceMode.setChecked(position, checked);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Filter runs this on a background thread. A missing presenter, or a null or empty
                // result, leaves count at 0 and values null.
                if (presenter!=null) {
                    Friend [] filterFriends = presenter.filterFriends(constraint);
                    if (filterFriends!=null && filterFriends.length>0) {
                        results.values = filterFriends;
                        results.count = filterFriends.length;
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // The checked friends are remembered and their old positions cleared, so the
                // selection can follow the same friends into the new list.
                List<Friend> selected = getSelectedFriends();
                for (int i = 0; i < mFriends.size(); i++) {
                    if (isChecked(i)) {
                        choiceMode.setChecked(i, false);
                    }
                }
                // The initial Collections.emptyList() cannot be added to, so it is replaced by an
                // ArrayList before addAll is ever reached.
                if (mFriends.isEmpty()) {
                    mFriends = new ArrayList<Friend>();
                } else {
                    mFriends.clear();
                }
                // An empty query clears the list, so friends are shown only while there is search
                // text.
                if (constraint.length()>0) {
                    if (results !=null && results.count>0) {
                        Friend[] friends = (Friend[]) results.values;
                        mFriends.addAll(Arrays.asList(friends));
                    }
                } else {
                    mFriends.clear();
                }
                for (int i = 0; i < mFriends.size(); i++) {
                    if (selected.contains(mFriends.get(i))) {
                        choiceMode.setChecked(i, true);
                    }
                }
                // publishResults runs on the UI thread, so the list is refreshed here.
                notifyDataSetChanged();
            }
        };
    }

    // Create ViewHolder from  ItemView realization
    public final class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private FriendChoiceItemView friendItemView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            friendItemView = (FriendChoiceItemView) itemView;
            // Rows in this adapter always show the delete selector.
            friendItemView.setType(R.drawable.delete_selector);
            friendItemView.setSelected(isChecked(getAdapterPosition()));

        }

        public void onBind(String profile, String nickname, String fullName) {
            friendItemView.bind(profile, nickname, fullName);
            // Holders are recycled, so the checked state is reapplied on every bind from
            // choiceMode.
            setChecked(isChecked(getAdapterPosition()));
        }

        /**
         * Simple fire when item view was tapped.
         * @param v on which tap was fired
         */
        @Override
        public void onClick(View v) {
            // Toggles the current state, updates the view at once, and then records the new state.
            boolean checked = isChecked(getAdapterPosition());
            friendItemView.setSelected(!checked);
            onChecked(getAdapterPosition(), !checked);
        }

        /**
         * Set the checked state of current view item
         * @param b  state status of the item
         */
        public void setChecked(boolean b) {
            friendItemView.setSelected(b);
        }
    }


    /**
     * Friend click listener
     */
    public interface OnFriendItemSelected {
        /**
         * Simple event to apply item selected data entries
         * @param model model object of the item
         */
        void friendSelected(Friend model);
    }

}
