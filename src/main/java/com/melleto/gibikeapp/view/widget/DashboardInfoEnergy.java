/*
 * Shows a battery icon to the right of a value text stacked over a hint text, and fills them from
 * battery and assistance messages. The constructor inflates the children and seeds their text from
 * XML attributes. onMeasure sums the children's sizes and onLayout right-aligns them against the
 * end padding. updateBattery maps the battery message's electronic reading to one of nine image
 * levels through updateBatteryLevel. updateAutonomyView turns the assistance level and the same
 * reading into an estimated distance, which is written to the value and hint texts.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.UnitUtils;
import com.melleto.gibikeapp.model.entities.transactionEntities.BatteryMessage;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;

/**
 * Layout for the dashboard energy view.
 */
public class DashboardInfoEnergy extends GiBikeViewGroup {

    /**
     * Last battery message received.
     */
    private BatteryMessage batteryMessage;

    /**
     * Energy value text view.
     */
    protected TextView valueView;
    /**
     * Energy hint view.
     */
    protected TextView hint;
    /**
     * Battery view.
     */
    private ImageView batteryView;

    public DashboardInfoEnergy(final Context context) {
        this(context, null);
    }

    public DashboardInfoEnergy(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardInfoEnergy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with attachToRoot true makes the layout's views children of this group, which
        // is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.dashboard_info_energy_view, this, true);
        valueView = (TextView) findViewById(R.id.value);
        hint = (TextView) findViewById(R.id.value_hint);
        batteryView = (ImageView) findViewById(R.id.battery_level);

        // Reads the shared DashboardInfoItemView styleable. Index 0 supplies the hint title and
        // index 2 the initial value.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DashboardInfoItemView, 0, 0);
        String hintTitle = array.getString(0);
        String unit = UnitUtils.getInstance().defaultUnit();
        String init = array.getString(2);


        hint.setText(hintTitle);
        // The unit is appended directly to the initial value, so an initial value of "0" shows as
        // "0" followed by the unit. Without an initial value, only the unit is shown.
        valueView.setText(init != null ? init.concat(unit) : unit);
        // The TypedArray is recycled only after both strings have been read, because a recycled
        // array must not be read again.
        array.recycle();

        // Image level 0 is shown until the first battery message reaches updateBattery.
        batteryView.setImageLevel(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int usedWidth = 0;
        int usedHeight = 0;

        // The value text is measured first with no space used. Its margined width and height then
        // seed the running totals.
        measureChildWithMargins(valueView, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
        usedWidth += getMeasuredWidthWithMargins(valueView);
        usedHeight += getMeasuredHeightWithMargins(valueView);

        // The hint is measured with the value's width already counted as used, even though it sits
        // below the value. The group's width then takes the wider of the two texts.
        measureChildWithMargins(hint, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
        usedHeight += getMeasuredHeightWithMargins(hint);
        if (getMeasuredWidthWithMargins(hint) > usedWidth) {
            usedWidth = getMeasuredWidthWithMargins(hint);
        }

        // The battery is measured with the space left beside the wider text, and its width is
        // added to the total. Its height is not added, so the group's height comes from the two
        // texts and the padding only.
        measureChildWithMargins(batteryView, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
        usedWidth += getMeasuredWidthWithMargins(batteryView);

        //Account for padding
        usedWidth += getPaddingStart() + getPaddingEnd();
        usedHeight += getPaddingBottom() + getPaddingTop();

        setMeasuredDimension(usedWidth, usedHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //Get start and top padding taking rtl support into account
        int paddingStart = getPaddingStart();
        int paddingTop = getPaddingTop();
        int paddingEnd = getPaddingEnd();
        int paddingBottom = getPaddingBottom();

        //Position the battery
        int left = getMeasuredWidth() - paddingEnd - batteryView.getMeasuredWidth();
        // The battery is centred on the combined height of the two texts. For example, a value 40
        // high, a hint 20 high and a battery 24 high give top = 30 - 12 = 18. The top padding is
        // not added to this offset.
        int top = (valueView.getMeasuredHeight() + hint.getMeasuredHeight()) / 2 - batteryView.getMeasuredHeight() / 2;
        layoutView(batteryView, left, top, batteryView.getMeasuredWidth(), batteryView.getMeasuredHeight());

        /*
        Position the energy value
         */
        left = getMeasuredWidth() - paddingEnd - batteryView.getMeasuredWidth() - valueView.getMeasuredWidth();
        top = paddingTop;
        // The value's right edge meets the battery's left edge, and its top is the top padding.
        layoutView(valueView, left, top, valueView.getMeasuredWidth(), valueView.getMeasuredHeight());

        /*
        Position the energy hint
         */
        top += valueView.getMeasuredHeight();
        // The hint sits directly under the value and is also right-aligned against the battery, so
        // texts of different widths share a right edge.
        left = getMeasuredWidth() - paddingEnd - batteryView.getMeasuredWidth() - hint.getMeasuredWidth();
        layoutView(hint, left, top, hint.getMeasuredWidth(), hint.getMeasuredHeight());
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // MarginLayoutParams are required because measureChildWithMargins casts each child's
        // layout params to that type.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Only called internally.
     *
     * @param index battery image level
     */
    private void updateBatteryLevel(int index) {
        // Indexes 0 to 8 go straight to setImageLevel. Any other index leaves the current image
        // unchanged.
        switch (index) {
            case 0:
                batteryView.setImageLevel(0);
                break;
            case 1:
                batteryView.setImageLevel(1);
                break;
            case 2:
                batteryView.setImageLevel(2);
                break;
            case 3:
                batteryView.setImageLevel(3);
                break;
            case 4:
                batteryView.setImageLevel(4);
                break;
            case 5:
                batteryView.setImageLevel(5);
                break;
            case 6:
                batteryView.setImageLevel(6);
                break;
            case 7:
                batteryView.setImageLevel(7);
                break;
            case 8:
                batteryView.setImageLevel(8);
                break;
        }
    }

    /**
     * Update the battery values.
     *
     * @param batteryMessage battery message.
     */
    public void updateBattery(BatteryMessage batteryMessage) {
        this.batteryMessage = batteryMessage;
        int imageToShow;
        // The reading is split into bands: 0 gives level 0, 1 to 13 give level 1, and each later
        // band of 14 adds one level up to 84 to 99, which gives level 7. Values of 100 or more,
        // and negative values, fall through to level 8. For example, 50 lands in 42 to 55 and
        // gives level 4.
        int input = batteryMessage.getElectronic();
        if (input == 0) {
            imageToShow = 0;
        } else if (input >= 1 && input < 14) {
            imageToShow = 1;
        } else if (input >= 14 && input < 28) {
            imageToShow = 2;
        } else if (input >= 28 && input < 42) {
            imageToShow = 3;
        } else if (input >= 42 && input < 56) {
            imageToShow = 4;
        } else if (input >= 56 && input < 70) {
            imageToShow = 5;
        } else if (input >= 70 && input < 84) {
            imageToShow = 6;
        } else if (input >= 84 && input < 100) {
            imageToShow = 7;
        } else {
            imageToShow = 8;
        }
        updateBatteryLevel(imageToShow);
    }

    /**
     * @param mainMessage    main message with the assistance level.
     * @param batteryMessage battery message.
     */
    public void updateAutonomyView(final MainMessage mainMessage, final BatteryMessage batteryMessage) {
        // Nothing changes when mainMessage is null. When only batteryMessage is null, the distance
        // text is skipped but the hint is still set from the assistance level below.
        if (mainMessage != null) {
            MainMessage.Assistance assistance = mainMessage.getAssistance();
            if (batteryMessage != null) {
                float level = assistance.getValue();
                float currentAutonomy = batteryMessage.getElectronic();
                if (level != 0) {
                    //formula for the theoretical autonomy
                    float autonomyPercentage = 65f / level * (currentAutonomy / 100);
                    //convert to meters
                    float meters = autonomyPercentage * 1000;
                    //convert to selected units (i.e Kilometers to Miles)
                    double distanceFuel = UnitUtils.getInstance().distanceWithUnit(meters);
                    double roundedDistanceFuel = UnitUtils.round(distanceFuel, 1);
                    String unit = UnitUtils.getInstance().defaultUnit();


                    // When the assistance is one of the four types in the switch below, this hint
                    // text is replaced by that type's label.
                    hint.setText(getContext().getString(R.string.assistance_level_distance, String.valueOf(roundedDistanceFuel), unit));
                    valueView.setText(String.valueOf(roundedDistanceFuel) + unit);
                    // grey_56 is the colour DashboardInfoItemView uses for a non-initial value.
                    valueView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.grey_56));
                } else {
                    // An assistance value of 0 would divide by zero in the formula above, so a
                    // converted distance of 0 is shown instead. It uses grey_77, the colour for an
                    // initial value, and the hint is left to the switch.
                    double distanceFuel = UnitUtils.getInstance().distanceWithUnit(0.0);
                    String unit = UnitUtils.getInstance().defaultUnit();
                    valueView.setText(String.valueOf(distanceFuel) + unit);
                    valueView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.grey_77));
                }
            }

            switch (assistance) {
                case TYPE_0:
                    hint.setText(R.string.assistance_level_0);
                    break;
                case TYPE_1:
                    hint.setText(R.string.assistance_level_1);
                    break;
                case TYPE_2:
                    hint.setText(R.string.assistance_level_2);
                    break;
                case TYPE_3:
                    hint.setText(R.string.assistance_level_3);
                    break;
            }
        }
    }
}
