/*
 * Wraps a RouteMenuView and a toggle button, and tracks whether the menu is expanded or hidden.
 * The toggle click or a vertical drag tells OnToggleMenuListener to hide or show the menu and
 * updates currentState. onInterceptTouchEvent lets the down event through to children, then at
 * release takes over any gesture that was not a short tap and hands the up event to onTouchEvent,
 * which chooses by drag direction. Listener and battery setters for the menu are forwarded to the
 * inner RouteMenuView.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.entities.transactionEntities.BatteryMessage;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;

public class RoutePanelView extends LinearLayout implements OnMenuChangeListener {
    private static final int EXPANDEND_STATE = 0;
    private static final int HIDDEN_STATE = 1;
    /**
     * Tap limits: press time in milliseconds, and movement compared after distance() converts
     * pixels with Utils.convertPixelsToDp.
     */
    private static final int MAX_CLICK_DURATION = 1000;
    private static final int MAX_CLICK_DISTANCE = 15;
    private OnToggleMenuListener listener;

    private RouteMenuView menu;
    private ImageButton toggle;
    /**
     * The panel starts expanded. The toggle and drag paths call the listener directly, so it has
     * to be set before the user can touch the panel.
     */
    private int currentState = EXPANDEND_STATE;
    /**
     * Shared by both touch handlers; the drag direction is measured from this Y.
     */
    private float firstTouchY = -1;
    private int mActivePointerId;
    private long pressStartTime;
    private float pressedX;
    private float pressedY;

    private final OnClickListener toggleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentState == EXPANDEND_STATE) {
                listener.hideMenu();
                currentState = HIDDEN_STATE;
            } else {

                listener.showMenu();
                currentState = EXPANDEND_STATE;
            }

        }
    };

    public RoutePanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.route_panel_view, this, true);
        menu = (RouteMenuView) findViewById(R.id.route_menu);
        toggle = (ImageButton) findViewById(R.id.toggle);
        toggle.setOnClickListener(toggleListener);

    }

    public RoutePanelView(Context context) {
        this(context, null);

    }

    public RoutePanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public void setOnSelectMenuListener(RouteMenuView.OnSelectMenuListener listener) {
        menu.setOnSelectMenuListener(listener);

    }

    public void setOnToggleListener(OnToggleMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void animateMenu(float verticalOffset, boolean animate) {
        animate().translationY(verticalOffset).setDuration(animate ? 500 : 0).setInterpolator(new DecelerateInterpolator()).start();
    }

    public void updateBattery(MainMessage mainMessage, BatteryMessage batteryMessage) {
        menu.updateBattery(mainMessage, batteryMessage);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean returnValue = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Only records time and position. Returning false keeps the down event going to
                // children, so the toggle button can still receive its click.
                pressStartTime = System.currentTimeMillis();
                pressedX = event.getX();
                pressedY = event.getY();
                firstTouchY = pressedY;
                break;
            }
            case MotionEvent.ACTION_UP: {
                long pressDuration = System.currentTimeMillis() - pressStartTime;
                float distance = distance(pressedX, pressedY, event.getX(), event.getY());
                // Anything that is not a short tap is handled as a drag
                if (pressDuration >= MAX_CLICK_DURATION || !(distance < MAX_CLICK_DISTANCE)) {
                    returnValue = true;
                    onTouchEvent(event);
                }
                break;
            }
        }
        return returnValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true for every action keeps the gesture on this view once it receives the down
        // event.
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final float y = MotionEventCompat.getY(ev, pointerIndex);

                // Reached when no child took the down event; it resets the starting Y for the
                // drag.
                firstTouchY = y;
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            }
            case MotionEvent.ACTION_UP: {
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                // Equal Y values change nothing. With a start of 200 and a release at 260 the
                // difference is +60, a downward drag, so the menu hides. A release at 150 shows
                // it.
                if (firstTouchY != y) {
                    boolean isDraggingUp = y - firstTouchY < 0;
                    if (!isDraggingUp) {
                        listener.hideMenu();
                        currentState = HIDDEN_STATE;
                    } else {
                        listener.showMenu();
                        currentState = EXPANDEND_STATE;
                    }


                }


                break;
            }
        }
        return true;
    }

    /**
     * Straight-line distance in pixels, for example dx 3 and dy 4 give 5, which is then converted
     * before being returned.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return Utils.convertPixelsToDp(distanceInPx, getContext());
    }

}
