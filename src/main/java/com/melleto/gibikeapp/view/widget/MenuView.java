/*
 * Five-item navigation menu with one item selected at a time. A shared click listener maps the
 * tapped item's id to an OnSelectMenuListener callback and then marks only that item selected.
 * Custom measure and layout code spreads the first four items across the width and pins settings
 * to the end. The selected flags survive recreation through a SavedState parcel.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.melleto.gibikeapp.R;

public class MenuView extends GiBikeViewGroup {

    private MenuItemView dashboard;
    private MenuItemView routes;
    private MenuItemView social;
    private MenuItemView lock;
    private MenuItemView settings;
    private OnSelectMenuListener listener;
    private final OnClickListener menuListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, taps neither fire callbacks nor change the selection.
            if(listener != null) {
                boolean dashboardSelected = false;
                boolean routeSelected = false;
                boolean socialSelected = false;
                boolean lockSelected = false;
                boolean settingsSelected = false;

                switch (v.getId()) {
                    case R.id.dashboard:
                        dashboardSelected = true;
                        listener.onDashboardSelected();
                        break;
                    case R.id.routes:
                        routeSelected = true;
                        listener.onRouteSelected();
                        break;
                    case R.id.social:
                        socialSelected = true;
                        listener.onSocialSelected();
                        break;
                    case R.id.lock:
                        lockSelected = true;
                        listener.onLockSelected();
                        break;
                    case R.id.settings:
                        settingsSelected = true;
                        listener.onSettingsSelected();
                        break;
                }
                // Exactly one flag is true for a known id, so the tapped item becomes selected and
                // the other four are cleared. An unknown id clears all five.
                updateBackground(dashboardSelected, routeSelected, socialSelected, lockSelected, settingsSelected);
            }
        }
    };


    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.menu_view, this, true);
        dashboard = (MenuItemView) findViewById(R.id.dashboard);
        routes = (MenuItemView) findViewById(R.id.routes);
        social = (MenuItemView) findViewById(R.id.social);
        lock = (MenuItemView) findViewById(R.id.lock);
        settings = (MenuItemView) findViewById(R.id.settings);

        dashboard.setOnClickListener(menuListener);
        routes.setOnClickListener(menuListener);
        social.setOnClickListener(menuListener);
        lock.setOnClickListener(menuListener);
        settings.setOnClickListener(menuListener);

        // Dashboard is the selected item at construction, before any tap or restore.
        dashboard.setSelected(true);
        // Saving is turned on so onSaveInstanceState runs; the framework saves view state only for
        // views that have an id.
        setSaveEnabled(true);
    }

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(Context context) {
        this(context, null);
    }

    public void setOnSelectecMenuListener(OnSelectMenuListener listener) {
        this.listener = listener;
    }

    public void updateBackground(boolean dashboardSelected,
                                 boolean routeSelected,
                                 boolean socialSelected,
                                 boolean lockSelected,
                                 boolean settingsSelected) {
        dashboard.setSelected(dashboardSelected);
        routes.setSelected(routeSelected);
        social.setSelected(socialSelected);
        lock.setSelected(lockSelected);
        settings.setSelected(settingsSelected);
    }

    public void updateNotifications(boolean isThereNewNotifications) {
        // The social item's activated state is used as the new-notifications flag, separate from
        // its selected state.
        social.setActivated(isThereNewNotifications);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width always takes the full spec size. Each of the first four items is measured with
        // the accumulated w as width used, so later items get less room.
        int myWidth = MeasureSpec.getSize(widthMeasureSpec);
        int w = 0;
        int h = 0;

        measureChildWithMargins(dashboard, widthMeasureSpec, w, heightMeasureSpec, h);
        w += getMeasuredWidthWithMargins(dashboard);

        measureChildWithMargins(routes, widthMeasureSpec, w, heightMeasureSpec, h);
        w += getMeasuredWidthWithMargins(routes);

        measureChildWithMargins(social, widthMeasureSpec, w, heightMeasureSpec, h);
        w += getMeasuredWidthWithMargins(social);

        measureChildWithMargins(lock, widthMeasureSpec, w, heightMeasureSpec, h);
        w += getMeasuredWidthWithMargins(lock);

        // The height comes from the lock item alone. Settings is measured with the remaining width
        // and no height used, and its height does not enter the result.
        h = getMeasuredHeightWithMargins(lock);
        measureChildWithMargins(settings, widthMeasureSpec, w, heightMeasureSpec, 0);


        int myHeight = getPaddingBottom() + h + getPaddingTop();
        setMeasuredDimension(myWidth, myHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingStart = getPaddingStart();
        int paddingTop = getPaddingTop();

        // The full width between left and right, padding included, is what gets divided.
        int myContentWidth = right - left;
        int fixedWidth = settings.getMeasuredWidth();
        // The space left after the settings item is split into four equal steps. Example: a width
        // of 1080 and settings 120 wide give steps of 240, so routes starts at 255, social at 480
        // and lock at 720.
        int constantWidth = (myContentWidth - fixedWidth) / 4;
        int x = constantWidth;
        int y = paddingTop;

        layoutView(dashboard, paddingStart, y,
                dashboard.getMeasuredWidth(), dashboard.getMeasuredHeight());

        // Routes alone is shifted 15 pixels right; x is not advanced by that 15, so social and
        // lock keep the plain 240 steps.
        layoutView(routes, x + 15, y,
                routes.getMeasuredWidth(), routes.getMeasuredHeight());
        x += constantWidth;

        layoutView(social, x, y,
                social.getMeasuredWidth(), social.getMeasuredHeight());
        x += constantWidth;

        layoutView(lock, x, y,
                lock.getMeasuredWidth(), lock.getMeasuredHeight());

        // Settings is right-aligned: its right edge sits at the end padding, whatever the four
        // steps add up to.
        x = myContentWidth - settings.getMeasuredWidth() - getPaddingEnd();
        layoutView(settings, x, y,
                settings.getMeasuredWidth(), settings.getMeasuredHeight());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Each selected flag is stored as 1 or 0 because the parcel carries ints.
        ss.dashboard = dashboard.isSelected() ? 1 : 0;
        ss.route = routes.isSelected() ? 1 : 0;
        ss.social = social.isSelected() ? 1 : 0;
        ss.lock = lock.isSelected() ? 1 : 0;
        ss.settings = settings.isSelected() ? 1 : 0;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state is cast straight to SavedState, so only state produced by onSaveInstanceState
        // above may be passed in.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        dashboard.setSelected(ss.dashboard == 1);
        routes.setSelected(ss.route == 1);
        social.setSelected(ss.social == 1);
        lock.setSelected(ss.lock == 1);
        settings.setSelected(ss.settings == 1);
    }


    static class SavedState extends BaseSavedState {

        /**
         * The CREATOR is what the framework uses to rebuild a SavedState from a parcel, through
         * the private Parcel constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int n) {
                return new SavedState[n];
            }

        };
        private int dashboard;
        private int route;
        private int social;
        private int lock;
        private int settings;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The fields are read back in the same order writeToParcel writes them, after the parent
         * state. Reordering either side would swap the flags.
         */
        private SavedState(Parcel in) {
            super(in);
            dashboard = in.readInt();
            route = in.readInt();
            social = in.readInt();
            lock = in.readInt();
            settings = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(dashboard);
            dest.writeInt(route);
            dest.writeInt(social);
            dest.writeInt(lock);
            dest.writeInt(settings);
        }
    }
    
    public interface OnSelectMenuListener {
        void onDashboardSelected();
        void onRouteSelected();
        void onSocialSelected();
        void onLockSelected();
        void onSettingsSelected();
    }
}
