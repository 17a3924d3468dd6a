/*
 * Backs a RecyclerView of friends chosen by checking rows, in single or multiple choice as the
 * given ChoiceMode decides; the choice mode stores checked state by position. Rows are filled only
 * through getFilter: the presenter's filterUsers supplies matches, and publishResults rebuilds the
 * rows, drops the current user and moves earlier selections to their new positions. A row click
 * flips its state through onChecked, which in single choice also unticks the old row's view.
 * getSelectedFriends turns checked positions back into Friend objects, and the save and restore
 * methods carry the choice state through a Bundle.
 */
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
import com.melleto.gibikeapp.application.util.PreferenceUtil;
import com.melleto.gibikeapp.application.util.SingleChoiceMode;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.presenter.FriendPresenter;
import com.melleto.gibikeapp.view.widget.FriendChoiceItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter used to displays a selectable list of friends.
 */
public class AddFriendAdapter extends RecyclerView.Adapter<AddFriendAdapter.ViewHolder> implements Filterable {


    public interface OnFriendItemSelected {
        void friendSelected(Friend friend);
    }

    private final FriendPresenter presenter;
    /**
     * Starts as the immutable empty list, so any code that adds to it first swaps in an ArrayList.
     */
    private List<Friend> mFriends = Collections.emptyList();
    private final Context context;
    private final ChoiceMode choiceMode;
    /**
     * Used only to find the view holder of the previously checked row in single choice.
     */
    private final RecyclerView rv;

    public AddFriendAdapter(Context context, FriendPresenter presenter, ChoiceMode choiceMode, RecyclerView rv) {
        this.context = context;
        this.presenter = presenter;
        this.choiceMode = choiceMode;
        this.rv = rv;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.friend_choice_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final String nickname = mFriends.get(position).getNickname();
        final String fullName = mFriends.get(position).getFullName();
        final String profile = mFriends.get(position).getAvatar();
        holder.onBind(profile, nickname, fullName);

    }

    @Override
    public int getItemCount() {
        return mFriends.size();
    }

    /**
     * Collects the friends at checked positions in list order. With nothing checked or no rows, it
     * returns an empty list.
     */
    public List<Friend> getSelectedFriends() {
        final List<Friend> selected = Lists.newArrayList();
        for (int i = 0; i < mFriends.size(); i++) {
            if (isChecked(i)) {
                selected.add(mFriends.get(i));
            }
        }
        return selected;
    }

    public void onSaveInstanceState(Bundle bundle) {
        choiceMode.onSaveInstanceState(bundle);
    }

    public void onRestoreInstanceState(Bundle bundle) {
        choiceMode.onRestoreInstanceState(bundle);
    }


    public boolean isChecked(int position) {
        return choiceMode.isChecked(position);
    }

    /**
     * In single choice the old row's view is unticked here, because the choice mode records only
     * positions. A row off screen has no holder and gets its state when onBind runs. The choice
     * mode is updated last, so getCheckedPosition still returns the old position at this point.
     */
    public void onChecked(int position, boolean checked) {
        if (choiceMode.isSingleChoice()) {
            final int checkedPos = ((SingleChoiceMode) choiceMode).getCheckedPosition();
            if (checkedPos >= 0) {
                final ViewHolder view = (ViewHolder) rv.findViewHolderForLayoutPosition(checkedPos);
                if (view != null) {
                    view.setChecked(false);
                }
            }

        }
        choiceMode.setChecked(position, checked);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                final FilterResults result = new FilterResults();
                // With no presenter or no matches, the result stays empty with count 0.
                if (presenter != null) {
                    final Friend[] friends = presenter.filterUsers(constraint);
                    if (friends != null && friends.length > 0) {
                        result.values = friends;
                        result.count = friends.length;
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                // Selections are captured as Friend objects before anything is cleared, because
                // positions change with the new results. Each old checked position is then
                // unticked.
                final List<Friend> previouslySelected = getSelectedFriends();
                for (int i = 0; i < mFriends.size(); i++) {
                    if (isChecked(i)) {
                        choiceMode.setChecked(i, false);
                    }
                }
                // An empty list may still be the immutable initial one, so it is replaced rather
                // than cleared; addAll below needs a mutable list.
                if (mFriends.isEmpty()) {
                    mFriends = new ArrayList<>();
                } else {
                    mFriends.clear();
                }

                // An empty query leaves no rows at all.
                if (constraint.length() > 0) {
                    if (results != null && results.count > 0) {
                        final Friend[] friends = (Friend[]) results.values;
                        mFriends.addAll(Arrays.asList(friends));
                    }
                    // The current user is never offered as a friend
                    final String userId = Utils.getLatestUserId(PreferenceUtil.getSharedPreferences(context));
                    // This step is skipped when no user id is stored, and friends with a null or
                    // empty id are kept.
                    if (userId != null && !userId.isEmpty()) {
                        final Iterator<Friend> iterator = mFriends.iterator();
                        while (iterator.hasNext()) {
                            final Friend friend = iterator.next();
                            if (friend.getId() != null && !friend.getId().isEmpty()) {
                                if (friend.getId().equals(userId)) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                } else {
                    mFriends.clear();
                }

                // Friends checked before are checked again at their new positions, matched with
                // equals. For example, a friend checked at position 2 who now comes first is
                // checked at position 0. A friend no longer listed drops out of the selection.
                for (int i = 0; i < mFriends.size(); i++) {
                    if (previouslySelected.contains(mFriends.get(i))) {
                        choiceMode.setChecked(i, true);
                    }
                }

                notifyDataSetChanged();
            }
        };
    }

    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private FriendChoiceItemView friendItemView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            friendItemView = (FriendChoiceItemView) itemView;
            friendItemView.setType(R.drawable.add_selector);
            friendItemView.setSelected(isChecked(getAdapterPosition()));
        }


        public void onBind(String profile, String nickname, String fullName) {
            friendItemView.bind(profile, nickname, fullName);
            // The tick comes from the choice mode at this holder's position, so a recycled view
            // shows its new row's state.
            setChecked(isChecked(getAdapterPosition()));
        }

        @Override
        public void onClick(final View v) {
            // The state is read before toggling: the view is updated at once, then the new state
            // is recorded through onChecked.
            final boolean isSelected = isChecked(getAdapterPosition());
            friendItemView.setSelected(!isSelected);
            onChecked(getAdapterPosition(), !isSelected);

        }

        /**
         * Changes only the view, not the choice mode.
         */
        public void setChecked(boolean b) {
            friendItemView.setSelected(b);
        }
    }
}
