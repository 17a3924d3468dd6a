/*
 * Lays out a speed item at the start, a distance item centred, and the energy view at the end,
 * using the full width offered by the parent. The constructor inflates and finds the children,
 * then posts zero values for distance and speed. updateSpeed and updateDistance format their text
 * on the UI thread after a 200 ms delay. updateEnergy and updateAssistanceLevel pass their
 * messages to the energy child.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.UnitUtils;
import com.melleto.gibikeapp.model.entities.transactionEntities.BatteryMessage;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;

import java.util.Locale;

/**
 * Layout for the dashboard info view.
 */
public class DashboardInfoView extends GiBikeViewGroup {
    /**
     * Speed view.
     */
    private DashboardInfoItemView speed;
    /**
     * Distance view.
     */
    private DashboardInfoItemView distanceView;
    /**
     * Energy view.
     */
    private DashboardInfoEnergy energy;

    public DashboardInfoView(Context context) {
        this(context, null);
    }

    public DashboardInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.dashboard_info_view, this, true);
        speed = (DashboardInfoItemView) findViewById(R.id.speed);
        distanceView = (DashboardInfoItemView) findViewById(R.id.distance);
        energy = (DashboardInfoEnergy) findViewById(R.id.energy);
        // Both calls post delayed runnables, so the zero values appear 200 ms later and use the
        // initial-value colour.
        updateDistance(0);
        updateSpeed(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*
        We only want to respect the width spec but in order to pass height spec up we need to measure child views with it
        The measured width is the size of the width spec
         */
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int usedWidth = 0;
        int usedHeight = 0;

        // usedHeight is set to the speed item's height, not accumulated. The distance and energy
        // items are then measured with that height counted as used, and the group's height is the
        // speed item's height plus padding.
        measureChildWithMargins(speed, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
        usedHeight = getMeasuredHeightWithMargins(speed);
        usedWidth += getMeasuredWidthWithMargins(speed);

        measureChildWithMargins(distanceView, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
        usedWidth += getMeasuredWidthWithMargins(distanceView);

        // The energy view's width is not added, because the group's width comes from the width
        // spec alone.
        measureChildWithMargins(energy, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);

        //Account for padding
        usedHeight += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(widthSize, usedHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //Get start and top padding taking rtl support into account
        int paddingStart = getPaddingStart();
        int paddingTop = getPaddingTop();

        //Get the available content width taking padding into account
        int contentWidth = r - l - paddingStart - getPaddingEnd();

        int left = paddingStart;
        int top = paddingTop;

        // The distance item is centred on the content width measured from the view's left edge,
        // with no start padding added. For example, a content width of 300 and an item 100 wide
        // give a left of 100.
        int centerLeft = (contentWidth / 2) - (distanceView.getMeasuredWidth() / 2);
        // The energy view's right edge sits on the end padding.
        int rightLeft = (r - l - getPaddingEnd() - energy.getMeasuredWidth());

        layoutView(speed, left, top, speed.getMeasuredWidth(), speed.getMeasuredHeight());

        layoutView(distanceView, centerLeft, top, distanceView.getMeasuredWidth(), distanceView.getMeasuredHeight());

        layoutView(energy, rightLeft, top, energy.getMeasuredWidth(), energy.getMeasuredHeight());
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
     * @param speedValue speed value
     */
    public void updateSpeed(final double speedValue) {
        postDelayed(new Runnable() {
            @Override
            public void run() {

                String unit = UnitUtils.getInstance().defaultUnit();

                double speedKmh;
                if (unit != null && unit.equals("ml")){
                    // The conversion factor depends on the unit string. When the unit equals "ml",
                    // the other factor is applied.
                    speedKmh = speedValue * 2.2369418519393043;
                }
                else {
                    // Multiplying by 3.6 converts metres per second to kilometres per hour. For
                    // example, 10 becomes 36.0, shown as "36.0" followed by the unit and "/h".
                    speedKmh = speedValue * 3.6; //convert speed to km/h
                }

                // Using the default locale means the decimal separator follows the device
                // settings.
                String value = String.format(Locale.getDefault(), "%.1f%s/h", speedKmh, unit);

                // A converted speed of exactly zero is shown in the initial-value colour.
                speed.setValueView(value, speedKmh == 0);
            }
        }, 200);
    }


    /**
     * @param distanceValue distance value
     */
    public void updateDistance(final double distanceValue) {


        postDelayed(new Runnable() {
            @Override
            public void run() {
                String unit = UnitUtils.getInstance().defaultUnit();
                // The distance is shown as given, with one decimal and the unit appended, and no
                // conversion applied here.
                String value = String.format(Locale.getDefault(), "%.1f%s", distanceValue, unit);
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
        energy.updateAutonomyView(mainMessage, batteryMessage);
    }
}
