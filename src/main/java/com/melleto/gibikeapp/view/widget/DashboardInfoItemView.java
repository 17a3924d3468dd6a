/*
 * Stacks a value text above a hint text, both aligned to the start padding. The constructor
 * inflates the children through loadLayout and sets the hint from XML attributes, and setValueView
 * later changes the value's text and colour. The measured width comes from the value text alone,
 * while the height adds both texts and the vertical padding.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melleto.gibikeapp.R;

/**
 * Layout for the dashboard info view.
 */
public class DashboardInfoItemView extends GiBikeViewGroup {
    /**
     * Whole speed/distance view.
     */
    private TextView valueView;
    /**
     * Speed/distance hint.
     */
    private TextView hint;


    public DashboardInfoItemView(final Context context) {
        this(context, null);
    }

    public DashboardInfoItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardInfoItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // loadLayout is called from the constructor, so an override runs before a subclass's own
        // fields are initialised. The inflated layout must contain views with the ids value and
        // value_hint.
        loadLayout(context);
        valueView = (TextView) findViewById(R.id.value);
        hint = (TextView) findViewById(R.id.value_hint);

        String hintTitle = "";
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DashboardInfoItemView, 0, 0);
        // Only the attributes actually set are visited, and only index 0, the hint title, is
        // handled.
        final int N = array.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = array.getIndex(i);
            switch (attr) {
                case 0:
                    // With a restricted context, the constructor returns here before the hint text
                    // is set.
                    if (context.isRestricted()) {
                        return;
                    }
                    String value = array.getString(attr);
                    // A null attribute value keeps the empty hint title.
                    if (value != null)
                        hintTitle = value;
                    break;
            }
        }
        hint.setText(hintTitle);

        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int usedWidth = 0;
        int usedHeight = 0;

        // The value is measured first. The hint is then measured with the value's width counted as
        // used, but the hint's own width is not added, so a hint wider than the value does not
        // widen the group.
        measureChildWithMargins(valueView, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
        usedWidth += getMeasuredWidthWithMargins(valueView);
        usedHeight += getMeasuredHeightWithMargins(valueView);

        measureChildWithMargins(hint, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
        usedHeight += getMeasuredHeightWithMargins(hint);

        //Account for vertical padding
        usedHeight += getPaddingBottom() + getPaddingTop();

        setMeasuredDimension(usedWidth, usedHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //Get start and top padding taking rtl support into account
        int paddingStart = getPaddingStart();
        int paddingTop = getPaddingTop();

        //Position the value
        int left = paddingStart;
        int top = paddingTop;
        // Both children start at the start padding, and the hint begins directly below the value.
        layoutView(valueView, left, top, valueView.getMeasuredWidth(), valueView.getMeasuredHeight());

        //Position the hint
        top += valueView.getMeasuredHeight();
        layoutView(hint, left, top, hint.getMeasuredWidth(), hint.getMeasuredHeight());
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected void loadLayout(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.dashboard_info_item_view, this, true);
    }

    /**
     * @param stringValue    display value
     * @param isInitialValue whether the value is the initial one, shown in a lighter color
     */
    public void setValueView(String stringValue, boolean isInitialValue) {
        // An initial value uses grey_77 and a live value uses grey_56, so placeholders stand apart
        // from real readings.
        valueView.setText(stringValue);
        if (isInitialValue) {
            valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_77));
        } else {
            valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_56));
        }
    }

}
