/*
 * Lays out a distance item at the start, an assistance view centred and raised by 8 dp, and the
 * energy view at the end, with no speed display. The constructor inflates and finds the children,
 * turns on the assistance label, and posts a zero distance. updateDistance formats its text on the
 * UI thread after a 200 ms delay. updateEnergy and updateAssistanceLevel pass their messages to
 * the energy child.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.UnitUtils;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.entities.transactionEntities.BatteryMessage;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;

import java.util.Locale;

/**
 * Layout for the dashboard info view.
 */
public class DashboardInfoViewCompact extends GiBikeViewGroup {

    private int mActivePointerId;
    private float firstTouchY = -1;

    /**
     * Distance view.
     */
    private DashboardInfoItemView distanceView;
    /**
     * Energy view.
     */
    private DashboardInfoEnergy energy;

    private DashboardAssistanceView assistanceView;

    public DashboardInfoViewCompact(Context context) {
        this(context, null);
    }

    public DashboardInfoViewCompact(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardInfoViewCompact(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.dashboard_info_view_compact, this, true);
        distanceView = (DashboardInfoItemView) findViewById(R.id.distance);
        energy = (DashboardInfoEnergy) findViewById(R.id.energy);
        assistanceView = (DashboardAssistanceView) findViewById(R.id.assistance);
        assistanceView.showLabel(true);

        updateDistance(0);
        // updateSpeed has an empty body here, so this call changes nothing.
        updateSpeed(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*
        We only want to respect the width spec but in order to pass height spec up we need to measure child views with it
        The measured width is the size of the width spec
         */
        int usedWidth = 0;
        int usedHeight = 0;


        // Children are measured left to right, each with the widths before it counted as used. The
        // height comes from the distance item only.
        measureChildWithMargins(distanceView, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
        usedWidth += getMeasuredWidthWithMargins(distanceView);
        usedHeight += getMeasuredHeightWithMargins(distanceView);

        measureChildWithMargins(assistanceView, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
        usedWidth += getMeasuredWidthWithMargins(assistanceView);

        measureChildWithMargins(energy, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
        usedWidth += getMeasuredWidthWithMargins(energy);

        // The width total is replaced by the spec size, so the summed widths only affect how much
        // room each later child was offered.
        usedWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        //Account for padding
        usedHeight += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(usedWidth, usedHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //Get start and top padding taking rtl support into account
        int paddingStart = getPaddingStart();
        int paddingTop = getPaddingTop();

        //Get the available content width taking padding into account
        int contentWidth = r - l - paddingStart - getPaddingEnd();

        int viewHeight = b - t - paddingTop - getPaddingBottom();

        int left = paddingStart;
        int top = paddingTop;

        // The assistance view is centred on the content width measured from the left edge, with no
        // start padding added. For example, a content width of 320 and a view 80 wide give a left
        // of 120.
        int assistanceLeft = (contentWidth / 2) - (assistanceView.getMeasuredWidth() / 2);
        // The energy view's right edge sits on the end padding.
        int energyLeft = r - l - getPaddingEnd() - energy.getMeasuredWidth();

        layoutView(distanceView, left, top, distanceView.getMeasuredWidth(), distanceView.getMeasuredHeight());

        // The assistance view is raised 8 dp, converted to pixels, above the top padding used by
        // its neighbours.
        layoutView(assistanceView, assistanceLeft, top - (int) Utils.convertDpToPixel(8.0f, getContext()) , assistanceView.getMeasuredWidth(), assistanceView.getMeasuredHeight());

        layoutView(energy, energyLeft, top, energy.getMeasuredWidth(), energy.getMeasuredHeight());
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The compact view does not show the speed.
     *
     * @param speedValue speed value
     */
    public void updateSpeed(final double speedValue) {
    }


    /**
     * @param distanceValue distance value
     */
    public void updateDistance(final double distanceValue) {

        postDelayed(new Runnable() {
            @Override
            public void run() {
                String unit = UnitUtils.getInstance().defaultUnit();
                String value = String.format(Locale.getDefault(), "%.1f%s", distanceValue, unit);
                // The distance uses one decimal with the unit appended, and exactly zero takes the
                // initial-value colour.
                distanceView.setValueView(value, distanceValue == 0);

            }
        }, 200);
    }

    /**
     * Set the energy with the current energy device.
     *
     * @param batteryMessage battery message
     */
    public void updateEnergy(BatteryMessage batteryMessage) {
        energy.updateBattery(batteryMessage);
    }

    public void updateAssistanceLevel(final MainMessage mainMessage, final BatteryMessage batteryMessage) {
        // The assistance view is not updated here. Only the energy child receives the messages.
        energy.updateAutonomyView(mainMessage, batteryMessage);
    }
}
