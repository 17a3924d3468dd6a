/*
 * A panel that caches its inflated child views and lets the owner attach click handlers and set
 * the route title. The child lookups happen in onFinishInflate, so every setter here depends on
 * that having run first: each one dereferences a cached child.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melleto.gibikeapp.R;

public class RouteSelectorPanelView extends LinearLayout {

    private ImageView mLeft;
    private ImageView mRight;
    private View divider;
    private TextView mRoute;
    private TextView mSave;
    private TextView mRide;

    public RouteSelectorPanelView(final Context context) {
        this(context, null);
    }

    public RouteSelectorPanelView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RouteSelectorPanelView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups by id work only once the XML children have been inflated. An id that is not in
        // the layout leaves its field null, and the matching setter would then throw.
        mRight = (ImageView)findViewById(R.id.right);
        mLeft = (ImageView)findViewById(R.id.leftText);
        mRoute = (TextView)findViewById(R.id.route_name);
        mSave = (TextView)findViewById(R.id.save_route);
        mRide = (TextView) findViewById(R.id.ride_route);
        divider = findViewById(R.id.divider);
    }

    /**
     * Both arrow images receive the same listener, so the caller has to tell them apart by view
     * id.
     */
    public void setRouteSelectorClickListener(final OnClickListener changeRoute){
        mRight.setOnClickListener(changeRoute);
        mLeft.setOnClickListener(changeRoute);
    }

    /**
     * Passes the number as a string argument to the route_title resource, so 2 becomes "2" in the
     * formatted text. The overload below sets a name exactly as given.
     */
    public void updateRouteTitle(final int routeNumber){
        mRoute.setText(getContext().getString(R.string.route_title,String.valueOf(routeNumber)));
    }

    public void updateRouteTitle(final CharSequence routeName){
        mRoute.setText(routeName);
    }

    public void setSaveRouteOnClickListener(final OnClickListener l){
        mSave.setOnClickListener(l);
    }

    public void setRideClickListener(final OnClickListener l){
        mRide.setOnClickListener(l);
    }
}
