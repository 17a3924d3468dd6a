/*
 * Builds a menu bar with two selectable route icons and a DashboardInfoEnergy view, inflating its
 * own layout in the constructor and then measuring and placing those children by hand. Clicking an
 * icon reports to OnSelectMenuListener and marks only that icon as selected. The selection is
 * written to a SavedState parcel and read back on restore. Battery data is passed straight through
 * to the energy view, and animateMenu slides the whole bar vertically.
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

public class RouteMenuView extends GiBikeViewGroup implements OnMenuChangeListener {
    private OnToggleMenuListener listener;
    private ImageView routeSaved;
    private ImageView routePath;
    private DashboardInfoEnergy energy;


    /**
     * Clicks are ignored until a menu listener is set. Both flags start false, so the clicked icon
     * becomes selected and the other one is cleared. An unknown id clears both. The callback runs
     * before the selection changes.
     */
    private final OnClickListener menuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (menuListener != null) {
                boolean[] state = new boolean[]{false, false};
                switch (v.getId()) {
                    case R.id.route_path:
                        state[0] = true;
                        menuListener.onRoutePath();
                        break;
                    case R.id.route_saved:
                        state[1] = true;
                        menuListener.onRouteSaved();
                        break;
                    default:
                        break;
                }
                updateBackground(state[0], state[1]);
            }
        }
    };
    private OnSelectMenuListener menuListener;

    public RouteMenuView(Context context) {
        this(context, null);
    }

    public RouteMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RouteMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.route_menu_view, this, true);
        routePath = (ImageView) findViewById(R.id.route_path);
        routeSaved = (ImageView) findViewById(R.id.route_saved);
        routePath.setOnClickListener(menuClickListener);
        routeSaved.setOnClickListener(menuClickListener);
        energy = (DashboardInfoEnergy) findViewById(R.id.energy);

        // The route path icon starts selected. Saving is enabled so onSaveInstanceState runs,
        // which the platform also only does when the view has an id.
        routePath.setSelected(true);
        setSaveEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always the full spec size, whatever the mode. Each icon is measured with
        // the width already used by the children before it, so later children get less room. The
        // height comes only from the energy view plus vertical padding.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int usedWidth = 0;
        int usedHeight = 0;

        measureChildWithMargins(routePath, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
        usedWidth += getMeasuredWidthWithMargins(routePath);

        measureChildWithMargins(routeSaved, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
        usedWidth += getMeasuredWidthWithMargins(routeSaved);

        measureChildWithMargins(energy, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
        usedHeight += getMeasuredHeightWithMargins(energy);


        // For example, with 8 px top and bottom padding and an energy view of 60 px including
        // margins, the measured height is 76.
        int currentHeight = getPaddingTop() + usedHeight + getPaddingBottom();
        setMeasuredDimension(widthSize, currentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int currentLeft = getPaddingStart();
        int currentTop = getPaddingTop();
        int totalWidth = r - l - currentLeft - getPaddingEnd();


        // routeSaved's left edge is a quarter of the width left after routePath. With 400 px inner
        // width and a 100 px icon: 300 remain, so the left edge is 75.
        int routePathWidth = routePath.getMeasuredWidth();
        int remaining = totalWidth - routePathWidth;
        int singleMarginSize = remaining / 4;
        currentLeft = singleMarginSize;
        // Centres the icons vertically. With a height of 120 and a 40 px icon, the top is 60 - 20
        // = 40.
        int verticalMargins = (b - t) / 2 - routePath.getMeasuredHeight() / 2;

        layoutView(routePath, getPaddingStart(), verticalMargins, routePath.getMeasuredWidth(), routePath.getMeasuredHeight());
        layoutView(routeSaved, currentLeft, verticalMargins, routeSaved.getMeasuredWidth(), routeSaved.getMeasuredHeight());
        // Right-aligns the energy view. With a width of 400, no end padding and a 120 px energy
        // view, it starts at 280.
        currentLeft = r - l - getPaddingEnd() - energy.getMeasuredWidth();
        layoutView(energy, currentLeft, currentTop, energy.getMeasuredWidth(), energy.getMeasuredHeight());

    }

    @Override
    public void animateMenu(float verticalOffset, boolean animate) {
        // Runs a 500 ms decelerating slide when animate is true. A duration of 0 jumps straight to
        // the offset.
        animate().translationY(verticalOffset).setDuration(animate ? 500 : 0).setInterpolator(new DecelerateInterpolator()).start();
    }

    private void updateBackground(boolean isRoutePath, boolean isRouteSaved) {
        routePath.setSelected(isRoutePath);
        routeSaved.setSelected(isRouteSaved);
    }

    public void setOnToggleListener(OnToggleMenuListener listener) {
        this.listener = listener;
    }


    public void setOnSelectMenuListener(OnSelectMenuListener listener) {
        this.menuListener = listener;
    }

    public void updateBattery(MainMessage mainMessage, BatteryMessage batteryMessage) {
        energy.updateBattery(batteryMessage);
        energy.updateAutonomyView(mainMessage, batteryMessage);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // The selection flags are stored as 1 or 0, and a flag counts as selected only when it
        // reads back as exactly 1.
        ss.routePath = routePath.isSelected() ? 1 : 0;
        ss.routeSaved = routeSaved.isSelected() ? 1 : 0;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast requires that the state came from this class's onSaveInstanceState. The parent
        // state must be handed to super before the icons are touched.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        routePath.setSelected(ss.routePath == 1);
        routeSaved.setSelected(ss.routeSaved == 1);
    }

    public interface OnSelectMenuListener {
        public void onRoutePath();

        public void onRouteSaved();
    }

    /**
     * Writes routePath and then routeSaved after the parent's data. The Parcel constructor must
     * read them back in that same order.
     */
    static class SavedState extends BaseSavedState {
        /**
         * Parcelable needs this creator so the framework can rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private int routePath;
        private int routeSaved;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            routePath = in.readInt();
            routeSaved = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(routePath);
            out.writeInt(routeSaved);
        }
    }
}
