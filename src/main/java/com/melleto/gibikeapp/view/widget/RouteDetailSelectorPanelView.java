/*
 * Shows a route title between left and right arrow images, plus delete, share and ride buttons
 * whose click listeners come from outside. Child views are looked up in onFinishInflate, so every
 * setter and title update needs that step to have run first. An arrow click asks the
 * OnRouteDetailSelection callback for the next or previous route and shows the returned text as
 * the title.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melleto.gibikeapp.R;

public class RouteDetailSelectorPanelView extends LinearLayout {
    private OnRouteDetailSelection listener;
    private ImageView mLeft;
    private ImageView mRight;
    private TextView mDelete;
    private TextView mShare;
    private TextView mRide;
    private TextView mRouteText;
    /**
     * Dispatches by view id: right calls onNext and leftText calls onPrev. Any other id leaves s
     * null, which is still passed to updateRouteTitle. Nothing happens until a listener is set.
     */
    private final OnClickListener changeRouteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                CharSequence s = null;
                switch (v.getId()) {
                    case R.id.right:
                        s = listener.onNext();
                        break;
                    case R.id.leftText:
                        s = listener.onPrev();
                        break;
                    default:
                        break;
                }
                updateRouteTitle(s);
            }
        }
    };

    public RouteDetailSelectorPanelView(Context context) {
        this(context, null);
    }

    public RouteDetailSelectorPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RouteDetailSelectorPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The arrows start with changeRouteListener; a later setRouteSelectorClickListener call
        // replaces it on both.
        mRight = (ImageView) findViewById(R.id.right);
        mLeft = (ImageView) findViewById(R.id.leftText);
        mRight.setOnClickListener(changeRouteListener);
        mLeft.setOnClickListener(changeRouteListener);
        mDelete = (TextView) findViewById(R.id.delete_route);
        mShare = (TextView) findViewById(R.id.share_route);
        mRide = (TextView) findViewById(R.id.ride_route);
        mRouteText = (TextView) findViewById(R.id.route_name);
    }

    public void setOnRouteDetailSelection(OnRouteDetailSelection l) {
        listener = l;
    }

    /**
     * After this call the arrows no longer reach the OnRouteDetailSelection callbacks, because
     * both click listeners are overwritten.
     */
    public void setRouteSelectorClickListener(OnClickListener changeRoute) {
        mRight.setOnClickListener(changeRoute);
        mLeft.setOnClickListener(changeRoute);
    }

    /**
     * Fills the route_title string resource with the number as text, so 3 is inserted as the
     * format argument "3".
     */
    public void updateRouteTitle(int routeNumber) {
        mRouteText.setText(getContext().getString(R.string.route_title, String.valueOf(routeNumber)));
    }

    public void updateRouteTitle(CharSequence routeName) {
        mRouteText.setText(routeName);
    }

    public void setShareRouteOnClickListener(OnClickListener l) {
        mShare.setOnClickListener(l);
    }

    public void setDeleteRouteOnClickListener(OnClickListener l) {
        mDelete.setOnClickListener(l);
    }

    public void setRideClickListener(OnClickListener l) {
        mRide.setOnClickListener(l);
    }

    /**
     * Each method returns the title to display for the newly selected route.
     */
    public interface OnRouteDetailSelection {
        public CharSequence onNext();

        public CharSequence onPrev();
    }
}
