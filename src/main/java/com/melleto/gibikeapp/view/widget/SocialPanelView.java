/*
 * A panel that holds the social menu and a toggle button which asks an OnToggleMenuListener to
 * hide or show the menu, and it remembers the state it last requested. A vertical swipe over the
 * panel also toggles the menu. onInterceptTouchEvent detects a gesture that is too long or too far
 * to be a click and passes its up event to onTouchEvent, which shows the menu on an upward move
 * and hides it on a downward one. Selection, notification and battery updates are forwarded to the
 * inner SocialMenuView.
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

public class SocialPanelView extends LinearLayout implements OnMenuChangeListener{

    /**
     * A gesture counts as a click only if it lasts under 1000 ms and moves under 15 dp.
     */
    private static final int MAX_CLICK_DURATION = 1000;
    private static final int MAX_CLICK_DISTANCE = 15;

    private static final int EXPANDEND_STATE = 0;
    private static final int HIDDEN_STATE = 1;
    /**
     * The state the panel last asked the listener for; it starts expanded.
     */
    private int currentState = EXPANDEND_STATE;
    private long pressStartTime;
    private float pressedX;
    private float pressedY;
    private OnToggleMenuListener listener;
    /**
     * The Y position where the current gesture began. The up position is compared against it to
     * pick a direction.
     */
    private float firstTouchY = -1;
    private SocialMenuView menu;
    private ImageButton toggle;
    private int mActivePointerId;

    /**
     * Toggles between the two states. The listener is called without a null check, so it must be
     * set before the first tap.
     */
    private final OnClickListener toggleListener = new OnClickListener() {
        @Override public void onClick(View v) {
            if (currentState == EXPANDEND_STATE) {
                listener.hideMenu();
                currentState = HIDDEN_STATE;
            } else {
                listener.showMenu();
                currentState = EXPANDEND_STATE;
            }
        }
    };


    public SocialPanelView(Context context) {
        this(context, null);
    }

    public SocialPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.social_panel_view, this, true);
        menu = (SocialMenuView) findViewById(R.id.social_menu);
        toggle = (ImageButton)findViewById(R.id.toggle);
        toggle.setOnClickListener(toggleListener);
    }

    public void setOnSelectMenuListener(SocialMenuView.OnSelectMenuListener listener){
        menu.setOnSelectMenuListener(listener);
    }

    public void setOnToggleListener(OnToggleMenuListener listener){
        this.listener = listener;
    }

    @Override
    public void animateMenu(float value, boolean animate) {
        animate().translationY(value).setDuration(animate ? 500L : 0L).
                setInterpolator(new DecelerateInterpolator()).start();
    }

    public void updateNotification(boolean b){
        menu.updateNotification(b);
    }

    public void updateMenu(boolean profile, boolean friend, boolean notification){
        menu.updateBackground(profile, friend, notification);
    }

    public void updateBattery(MainMessage mainMessage, BatteryMessage batteryMessage){
        menu.updateBattery(mainMessage, batteryMessage);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent e) {
        boolean isDrag = false;
        // getAction is not masked, so multi-pointer actions fall through to default.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the time and position are recorded here. The down event still reaches the
                // children, so a short tap lands on the toggle button.
                pressStartTime = System.currentTimeMillis();
                pressedX = e.getX();
                pressedY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
                // For example, a 300 ms gesture that moves 40 dp is a drag, while 300 ms and 5 dp
                // is a click.
                isDrag = !((System.currentTimeMillis() - pressStartTime < MAX_CLICK_DURATION)
                        && (distance(pressedX, pressedY, e.getX(), e.getY()) < MAX_CLICK_DISTANCE));
                if(isDrag){
                    // onTouchEvent never saw the down event, so the start Y is copied over before
                    // the up event is passed in to choose the direction.
                    firstTouchY = pressedY;
                    onTouchEvent(e);
                }
                break;
            default:
                break;
        }
        return isDrag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                final int index = MotionEventCompat.getActionIndex(ev);
                final float y = MotionEventCompat.getY(ev,index);
                firstTouchY = y;
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            case MotionEvent.ACTION_UP:
                final int mIndex = MotionEventCompat.getActionIndex(ev);
                final float mY = MotionEventCompat.getY(ev,mIndex);
                // An up at exactly the start Y changes nothing. A smaller Y means the finger moved
                // up, which shows the menu; otherwise the menu is hidden.
                if(firstTouchY!=mY){
                    boolean draggedUp = false;
                    if(mY<firstTouchY){
                        draggedUp = true;
                    }
                    if(draggedUp){
                        listener.showMenu();
                        currentState = EXPANDEND_STATE;
                    }else{
                        listener.hideMenu();
                        currentState = HIDDEN_STATE;
                    }
                }
                break;
            default:
                break;
        }
        // Always consumes the event, so the panel keeps receiving the rest of the gesture.
        return true;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        // Converted to dp so that MAX_CLICK_DISTANCE is compared in density-independent units.
        return Utils.convertPixelsToDp(distanceInPx, getContext());
    }

}
