/*
 * Shows editable from and to address rows with a switch icon, a dividing line and a
 * RouteSelectorPanelView, all inflated in the constructor and placed by hand. Portrait stacks
 * from, line with switch, to, then the selector. Landscape puts from, switch and to in one row
 * with the selector below. The selector starts hidden at run time, and showing or hiding it
 * triggers a new layout because the measured height depends on it. Arrow clicks in the selector
 * ask OnRoutePanelListener for the next or previous route title, and each address is shown after a
 * gray hint prefix.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melleto.gibikeapp.R;

public class RouteSearchPanelView extends GiBikeViewGroup {
    /**
     * Same id dispatch as the selector: right asks for the next route and leftText for the
     * previous one. Other ids pass null as the title. routeSelector is assigned later in the
     * constructor, but it is set before any click can arrive.
     */
    private final OnClickListener changeRoute = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onRoutePanelListener != null) {
                CharSequence s = null;
                switch (v.getId()) {
                    case R.id.right:
                        s = onRoutePanelListener.nextRoute();
                        break;
                    case R.id.leftText:
                        s = onRoutePanelListener.prevRoute();
                        break;
                    default:
                        break;
                }
                routeSelector.updateRouteTitle(s);
            }
        }
    };
    private TextView mFrom;
    private TextView mTo;
    private View line;
    private ImageView switchAddress;
    private RouteSelectorPanelView routeSelector;
    private OnRoutePanelListener onRoutePanelListener;

    public RouteSearchPanelView(Context context) {
        this(context, null);
    }

    public RouteSearchPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RouteSearchPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.route_search_panel_view, this, true);

        mFrom = (TextView) findViewById(R.id.from);
        mTo = (TextView) findViewById(R.id.to);
        line = findViewById(R.id.line);
        switchAddress = (ImageView) findViewById(R.id.switch_address);
        routeSelector = (RouteSelectorPanelView) findViewById(R.id.selector);

        // Hands changeRoute to the selector, so clicks on its views with ids right and leftText
        // reach onRoutePanelListener through this panel.
        routeSelector.setRouteSelectorClickListener(changeRoute);

        // The selector stays visible in the layout editor preview. At run time it starts GONE
        // until showRouteSelector is called.
        if (!isInEditMode())
            routeSelector.setVisibility(View.GONE);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int usedWidth = 0;
        int usedHeight = 0;
        // Portrait sums the heights of from, to, line and the visible selector; the switch is
        // measured but adds no height because it sits over the line. Landscape counts only from
        // and the selector, because from, to and the switch share one row.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            measureChildWithMargins(mFrom, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
            usedHeight += getMeasuredHeightWithMargins(mFrom);

            measureChildWithMargins(mTo, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
            usedHeight += getMeasuredHeightWithMargins(mTo);

            measureChildWithMargins(switchAddress, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
            measureChildWithMargins(line, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
            if (routeSelector.getVisibility() == View.VISIBLE) {
                measureChildWithMargins(routeSelector, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
                usedHeight += getMeasuredHeightWithMargins(routeSelector);
            }
            usedHeight += getMeasuredHeightWithMargins(line);


            int currentHeight = getPaddingTop() + usedHeight + getPaddingBottom();
            setMeasuredDimension(widthSize, currentHeight);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            measureChildWithMargins(mFrom, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
            usedHeight += getMeasuredHeightWithMargins(mFrom);

            measureChildWithMargins(mTo, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
            measureChildWithMargins(switchAddress, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);

            if (routeSelector.getVisibility() == View.VISIBLE) {
                measureChildWithMargins(routeSelector, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
                usedHeight += getMeasuredHeightWithMargins(routeSelector);
            }

            int currentHeight = getPaddingTop() + usedHeight + getPaddingBottom();
            setMeasuredDimension(widthSize, currentHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int currentLeft = getPaddingStart();
        int currentTop = getPaddingTop();
        // The inner width minus the switch. With width 720, 16 px padding on each side and a 48 px
        // switch, this gives 640.
        int totalWidth = r - l - getPaddingEnd() - getPaddingStart() - switchAddress.getMeasuredWidth();
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutView(mFrom, currentLeft, currentTop, totalWidth, mFrom.getMeasuredHeight());
            currentTop += getHeightWithMargins(mFrom);

            layoutView(line, currentLeft, currentTop, line.getMeasuredWidth() - getPaddingEnd() - switchAddress.getMeasuredWidth(), line.getMeasuredHeight());
            // With the numbers above, the switch's left edge is at 640 and its right edge at 688.
            // Its top is raised by half its height so it is centred on the line's top edge.
            layoutView(switchAddress, totalWidth, currentTop - switchAddress.getMeasuredHeight() / 2, switchAddress.getMeasuredWidth(), switchAddress.getMeasuredHeight());
            currentTop += getHeightWithMargins(line);

            layoutView(mTo, currentLeft, currentTop, totalWidth, mTo.getMeasuredHeight());
            currentTop += getHeightWithMargins(mTo);
            if (routeSelector.getVisibility() == View.VISIBLE)
                layoutView(routeSelector, currentLeft, currentTop, routeSelector.getMeasuredWidth(), routeSelector.getMeasuredHeight());
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Runs on every landscape layout pass: it sets the horizontal icon and a top padding
            // of half the measured height.
            switchAddress.setImageResource(R.drawable.icon_switch_horizontal);
            switchAddress.setPadding(0, switchAddress.getMeasuredHeight() / 2, 0, 0);
            // With totalWidth 640 and a 48 px switch: from gets 272 px at left 16, the switch sits
            // at 320, and to starts at 368 with 272 px.
            layoutView(mFrom, currentLeft, currentTop, totalWidth / 2 - switchAddress.getMeasuredWidth(), mFrom.getMeasuredHeight());
            layoutView(switchAddress, totalWidth / 2, currentTop, switchAddress.getMeasuredWidth(), switchAddress.getMeasuredHeight());
            layoutView(mTo, totalWidth / 2 + switchAddress.getMeasuredWidth(), currentTop, totalWidth / 2 - switchAddress.getMeasuredWidth(), mTo.getMeasuredHeight());

            currentTop += getHeightWithMargins(mFrom);
            if (routeSelector.getVisibility() == View.VISIBLE)
                layoutView(routeSelector, currentLeft, currentTop, routeSelector.getMeasuredWidth(), routeSelector.getMeasuredHeight());
        }

    }


    /**
     * The visibility check skips a redundant relayout. requestLayout is needed because onMeasure
     * adds the selector's height only while it is visible.
     */
    public void hideRouteSelector() {
        if (routeSelector.getVisibility() == View.VISIBLE) {
            routeSelector.setVisibility(View.GONE);
            requestLayout();
        }
    }

    public void showRouteSelector() {
        if (routeSelector.getVisibility() == View.GONE) {
            routeSelector.setVisibility(View.VISIBLE);
            requestLayout();
        }
    }

    public void setAddressClickListener(OnClickListener clickListener) {
        mFrom.setOnClickListener(clickListener);
        mTo.setOnClickListener(clickListener);
    }

    /**
     * Gray covers only the hint's characters; for a 5-character hint that is positions 0 to 4. The
     * two spaces and the address keep the default colour. EXCLUSIVE_EXCLUSIVE keeps the span from
     * growing over text inserted at its edges.
     */
    public void setFromText(CharSequence from) {
        CharSequence fromHint = getContext().getText(R.string.from_hint);
        CharSequence text = TextUtils.concat(fromHint, "  ", from);
        SpannableString string = new SpannableString(text);
        string.setSpan(new ForegroundColorSpan(Color.GRAY), 0, fromHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mFrom.setText(string);
    }

    public void setToText(CharSequence to) {
        // Same construction as setFromText, using the to_hint resource and the to row.
        CharSequence fromHint = getContext().getText(R.string.to_hint);
        CharSequence text = TextUtils.concat(fromHint, "  ", to);
        SpannableString string = new SpannableString(text);
        string.setSpan(new ForegroundColorSpan(Color.GRAY), 0, fromHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTo.setText(string);
    }

    public void setOnRoutePanelListener(OnRoutePanelListener l) {
        onRoutePanelListener = l;
    }

    public void setSaveRouteListener(OnClickListener l) {
        routeSelector.setSaveRouteOnClickListener(l);
    }

    public void setRideRouteListener(OnClickListener l) {
        routeSelector.setRideClickListener(l);
    }

    public void setRouteTitle(int number) {
        routeSelector.updateRouteTitle(number);
    }

    public void setRouteTitle(CharSequence routeName) {
        routeSelector.updateRouteTitle(routeName);
    }

    public void setSwitchListener(OnClickListener l) {
        switchAddress.setOnClickListener(l);
    }

    public void switchAddressTitles(CharSequence from, CharSequence to) {
        // Every animator here uses the platform's short animation time. The texts are replaced by
        // setFromText and setToText between the fade-out and fade-in calls.
        mFrom.animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
        mTo.animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
        setFromText(from);
        setToText(to);
        mFrom.animate().alpha(100).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
        mTo.animate().alpha(100).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
    }


    /**
     * Each method returns the title that changeRoute writes into the selector.
     */
    public interface OnRoutePanelListener {
        public CharSequence nextRoute();

        public CharSequence prevRoute();
    }
}
