/*
 * A bar with three selectable icons (profile, friends and notifications) and an energy display,
 * inflated from its own layout in the constructor. A tap on an icon goes to the
 * OnSelectMenuListener and then leaves only that icon selected. When no listener is set, the tap
 * does nothing at all. onMeasure and onLayout place the icons from the start edge and pin the
 * energy view to the end edge. The selection flags survive recreation through SavedState, and
 * animateMenu slides the whole bar vertically.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.model.entities.transactionEntities.BatteryMessage;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;

public class SocialMenuView extends GiBikeViewGroup implements OnMenuChangeListener{

    private OnToggleMenuListener listener;
    private OnSelectMenuListener menuListener;

    public interface OnSelectMenuListener {
        void onProfile();
        void onFriends();
        void onNotification();
    }

    private DashboardInfoEnergy energy;
    private ImageView profile;
    private ImageView friends;
    private ImageView notifications;

    /**
     * One listener serves all three icons. Each branch sets only the tapped icon's flag, so
     * updateBackground leaves exactly that icon selected and clears the other two.
     */
    private final OnClickListener menuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener the tap is dropped entirely, and the selection does not change
            // either.
            if(menuListener!=null){
                boolean profileValue = false;
                boolean friendValue = false;
                boolean notificationValue = false;
                switch (v.getId()) {
                    case R.id.profile:
                        profileValue = true;
                        menuListener.onProfile();
                        break;
                    case R.id.friends:
                        friendValue = true;
                        menuListener.onFriends();
                        break;
                    case R.id.notification:
                        notificationValue = true;
                        menuListener.onNotification();
                        break;
                }
                updateBackground(profileValue,friendValue,notificationValue);
            }
        }
    };

    public SocialMenuView(Context context) {
        this(context, null);
    }

    public SocialMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialMenuView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        // attachToRoot is true, so the layout's views become children of this group and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.social_menu_view, this, true);
        profile = (ImageView)findViewById(R.id.profile);
        friends = (ImageView)findViewById(R.id.friends);
        notifications = (ImageView)findViewById(R.id.notification);
        profile.setOnClickListener(menuClickListener);
        friends.setOnClickListener(menuClickListener);
        notifications.setOnClickListener(menuClickListener);
        energy = (DashboardInfoEnergy)findViewById(R.id.energy);
        // Profile is the default selection. setSaveEnabled opts the view into the save and restore
        // hooks further down.
        profile.setSelected(true);
        setSaveEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each icon is measured with the running width of the earlier icons passed as used
        // horizontal space, so later children see less room. For example, if profile takes 48 px
        // with margins, friends is measured with 48 px already used. The measured width is always
        // the size from the parent's spec, whatever its mode.
        final int parentWidthSpec = widthMeasureSpec;
        final int specSize = MeasureSpec.getSize(parentWidthSpec);
        int totalLeftOffset = 0;
        int totalHeightOffset = 0;

        measureChildWithMargins(profile, widthMeasureSpec, totalLeftOffset, heightMeasureSpec, totalHeightOffset);
        totalLeftOffset += getMeasuredWidthWithMargins(profile);

        measureChildWithMargins(friends, widthMeasureSpec, totalLeftOffset, heightMeasureSpec, totalHeightOffset);
        totalLeftOffset += getMeasuredWidthWithMargins(friends);

        measureChildWithMargins(notifications, widthMeasureSpec, totalLeftOffset, heightMeasureSpec, totalHeightOffset);
        totalLeftOffset += getMeasuredWidthWithMargins(notifications);

        measureChildWithMargins(energy, widthMeasureSpec, totalLeftOffset, heightMeasureSpec, totalHeightOffset);
        // Only the energy view's height with margins, plus vertical padding, sets the bar's
        // height. The icons' heights are not counted.
        totalHeightOffset += getMeasuredHeightWithMargins(energy);
        int height = getPaddingTop() + totalHeightOffset + getPaddingBottom();
        setMeasuredDimension(specSize, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Profile gets the start padding as its offset. The content width left after profile is
        // split into quarters: friends gets one quarter and notifications two. For example, a
        // content width of 400 and a profile width of 80 give quarterWidth 80, so friends gets 80
        // and notifications 160. These quarter offsets do not add the start padding.
        int paddingStart = getPaddingStart();
        int paddingTop = getPaddingTop();
        int contentWidth = r - l - paddingStart - getPaddingEnd();
        int fixedWidth = profile.getMeasuredWidth();
        int quarterWidth = (contentWidth - fixedWidth) / 4;
        int currentLeft = quarterWidth;
        // Centres an item of profile's height within the bar's height; for example, height 100 and
        // an icon of 40 give 30. All three icons use this offset, and top padding is ignored.
        int paddingTopItems = (((b - t)/2) - profile.getMeasuredHeight()/2) ;

        layoutView(profile, paddingStart, paddingTopItems, profile.getMeasuredWidth(), profile.getMeasuredHeight());
        layoutView(friends,currentLeft,paddingTopItems,friends.getMeasuredWidth(), friends.getMeasuredHeight());
        currentLeft+=quarterWidth;
        layoutView(notifications,currentLeft,paddingTopItems,notifications.getMeasuredWidth(), notifications.getMeasuredHeight());
        // Puts energy flush against the end padding, with its measured width counted back from
        // there.
        currentLeft = r - l - getPaddingEnd() - energy.getMeasuredWidth();
        layoutView(energy,currentLeft, paddingTop, energy.getMeasuredWidth(), energy.getMeasuredHeight());
    }

    @Override
    public void animateMenu(final float value, final boolean animate) {
        // A duration of 0 applies the translation at once instead of over 500 ms.
        animate().translationY(value).setDuration(animate ? 500L : 0L).
                setInterpolator(new DecelerateInterpolator()).start();
    }


    /**
     * Package-private so SocialPanelView can set the selection directly. Unlike a tap, this does
     * not notify the listener.
     */
    void updateBackground(boolean profileValue, boolean friendValue, boolean notificationValue){
        profile.setSelected(profileValue);
        friends.setSelected(friendValue);
        notifications.setSelected(notificationValue);
    }


    public void setOnToggleListener(OnToggleMenuListener listener) {
        this.listener = listener;
    }

    public void setOnSelectMenuListener(OnSelectMenuListener listener) {
        this.menuListener = listener;
    }

    /**
     * Uses the activated state rather than the selected state, so this icon's activated look does
     * not depend on which icon is selected.
     */
    public void updateNotification(boolean activated){
        notifications.setActivated(activated);
    }

    /**
     * The battery update goes to the energy child before the autonomy update.
     */
    public void updateBattery(MainMessage mainMessage, BatteryMessage batteryMessage){
        energy.updateBattery(batteryMessage);
        energy.updateAutonomyView(mainMessage,batteryMessage);
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        // The booleans are stored as 1 or 0 because SavedState writes them as ints.
        savedState.profile = profile.isSelected() ?1:0;
        savedState.friend = friends.isSelected()?1:0;
        savedState.notification = notifications.isSelected()?1:0;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The cast is unchecked, so this relies on receiving the SavedState built in
        // onSaveInstanceState.
        final SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        profile.setSelected(savedState.profile==1);
        friends.setSelected(savedState.friend==1);
        notifications.setSelected(savedState.notification==1);
    }


    /**
     * A {@link Parcelable} representing the {@link SocialMenuView}'s state.
     */
    static class SavedState extends android.view.View.BaseSavedState {

        /** The stored selection flags of the menu items (1 selected, 0 not). */
        private int profile;
        private int friend;
        private int notification;

        /**
         * Constructor called from {@link SocialMenuView#onSaveInstanceState()}
         */
        public SavedState(final Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the three flags in the same order writeToParcel writes them. Changing one order
         * without the other would swap the values.
         */
        private SavedState(final Parcel in) {
            super(in);
            profile = in.readInt();
            friend = in.readInt();
            notification = in.readInt();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // The superclass state is written first so that BaseSavedState(Parcel) reads it back
            // before the flags.
            super.writeToParcel(dest, flags);
            dest.writeInt(profile);
            dest.writeInt(friend);
            dest.writeInt(notification);
        }

        /**
         * The Parcelable contract requires this so the framework can rebuild SavedState from a
         * parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
    }

}
