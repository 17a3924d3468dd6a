/*
 * Shows the ride dashboard: it inflates its layout, keeps the portrait info view or the compact
 * landscape info view (whichever matches the orientation at construction), and forwards speed,
 * distance, energy and assistance updates to whichever one exists. A menu is shown or hidden
 * through the OnToggleMenuListener, either by tapping the toggle button or by a vertical swipe
 * across the panel. Both paths share currentState. The listener is used without a null check, so
 * setOnToggleListener must be called before the first tap or swipe. animateMenu is the callback
 * that moves the panel itself.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.DragEvent;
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

public class DashboardPanelView extends LinearLayout implements OnMenuChangeListener{

    private static final int EXPANDEND_STATE = 0;
    private static final int HIDDEN_STATE = 1;
    /**
     * The panel starts expanded. Both the toggle click and the swipe handler write this state, so
     * they stay in step.
     */
    private int currentState = EXPANDEND_STATE;
    private float firstTouchY = -1f;

    private ImageButton imageButton;
    private DashboardInfoView infoView;
    private DashboardAssistanceView assistanceView;
    private DashboardInfoViewCompact infoViewLandscape;

    private OnToggleMenuListener listener;
    public static final String KEY_PORTRAIT_SHOW_EXPANDED_MENU = "KEY_PORTRAIT_SHOW_EXPANDED_MENU";
    public static final String KEY_LANDSCAPE_SHOW_EXPANDED_MENU = "KEY_LANDSCAPE_SHOW_EXPANDED_MENU";

    /**
     * Flips the state. If it is expanded, it asks the listener to hide the menu, and otherwise to
     * show it.
     */
    private final View.OnClickListener toggleListener = new View.OnClickListener() {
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

    public DashboardPanelView(Context context) {
        this(context, null);
    }

    public DashboardPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.dashboard_panel_view, this, true);

        assistanceView = (DashboardAssistanceView) findViewById(R.id.assistance);

        imageButton = (ImageButton) findViewById(R.id.toggle);
        imageButton.setOnClickListener(toggleListener);

        // Only one of infoView and infoViewLandscape is looked up. The other stays null, and it is
        // null in both if the orientation is neither portrait nor landscape. That is why most
        // update methods check for null.
        int orientation = getResources().getConfiguration().orientation;

        if(orientation  == Configuration.ORIENTATION_PORTRAIT){
            infoView = (DashboardInfoView) findViewById(R.id.info);
            // Returning true for every drag event keeps the info view receiving the events of a
            // drag once it starts.
            infoView.setOnDragListener(new OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent dragEvent) {
                    return true;
                }
            });
        }else if (orientation  == Configuration.ORIENTATION_LANDSCAPE) {
            infoViewLandscape = (DashboardInfoViewCompact) findViewById(R.id.infoLandscape);
        }
    }

    /**
     * Speed goes only to the portrait view. In landscape this call does nothing.
     */
    public void updateSpeed(double speedValue){
        if(infoView!=null) {
            infoView.updateSpeed(speedValue);
        }
    }

    /**
     * Unlike setDistanceValue, this calls the view for the current orientation without a null
     * check. It relies on the orientation being the same one seen when the panel was built.
     */
    public void updateDistance(double distanceValue){
        int orientation = getResources().getConfiguration().orientation;

        if(orientation  == Configuration.ORIENTATION_PORTRAIT) {
            infoView.updateDistance(distanceValue);
        }else if (orientation  == Configuration.ORIENTATION_LANDSCAPE) {
            infoViewLandscape.updateDistance(distanceValue);
        }
    }

    public void updateEnergy(BatteryMessage batteryMessage) {
        int orientation = getResources().getConfiguration().orientation;

        if(orientation  == Configuration.ORIENTATION_PORTRAIT){
            if(infoView!=null) {
                infoView.updateEnergy(batteryMessage);
            }
        }else if (orientation  == Configuration.ORIENTATION_LANDSCAPE) {
            if(infoViewLandscape!=null) {
                infoViewLandscape.updateEnergy(batteryMessage);
            }
        }
    }

    public void setLevelListener(DashboardAssistanceView.OnLevelListener listener){
        if(assistanceView!=null){
            assistanceView.setLevelListener(listener);
        }
    }

    public void updateAssistanceLevel(MainMessage mainMessage,BatteryMessage batteryMessage) {
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(infoView!=null) {
                infoView.updateAssistanceLevel(mainMessage, batteryMessage);
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(infoViewLandscape!=null){
                infoViewLandscape.updateAssistanceLevel(mainMessage, batteryMessage);
            }
        }
    }

    /**
     * Each of the four listed levels turns on exactly one of the four background flags. For
     * example, TYPE_2 gives (false, false, true, false). A constant not listed leaves the
     * background unchanged.
     */
    public void setAssistanceLevel(MainMessage.Assistance assistance) {
        if (assistanceView != null) {
            switch (assistance) {
                case TYPE_0:
                    assistanceView.updateBackground(true, false, false, false);
                    break;
                case TYPE_1:
                    assistanceView.updateBackground(false, true, false, false);
                    break;
                case TYPE_2:
                    assistanceView.updateBackground(false, false, true, false);
                    break;
                case TYPE_3:
                    assistanceView.updateBackground(false, false, false, true);
                    break;
            }
        }
    }

    public void setOnToggleListener(OnToggleMenuListener listener){
        this.listener=listener;
    }

    /**
     * Moves the whole panel vertically to value. Showing animates over 500 ms with deceleration.
     * Hiding uses a duration of 0, so the panel jumps at once.
     */
    @Override
    public void animateMenu(float value, boolean show) {
        animate().translationY(value)
                .setDuration(show ? 500 : 0)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    public void enableAssistance(boolean enabled) {
        if(assistanceView!=null) {
            assistanceView.enableAssistance(enabled);
        }
    }

    public void setDistanceValue(double distance){
        int orientation = getResources().getConfiguration().orientation;

        if(orientation  == Configuration.ORIENTATION_PORTRAIT) {
            if(infoView!=null) {
                infoView.updateDistance(distance);
            }
        } else if (orientation  == Configuration.ORIENTATION_LANDSCAPE) {
            if(infoViewLandscape!=null) {
                infoViewLandscape.updateDistance(distance);
            }
        }

    }

    /**
     * Like updateSpeed, this only reaches the portrait view.
     */
    public void setSpeedValue(double speed){
        int orientation = getResources().getConfiguration().orientation;

        if(orientation  == Configuration.ORIENTATION_PORTRAIT) {
            if(infoView!=null) {
                infoView.updateSpeed(speed);
            }
        }
    }

    /**
     * Thresholds that separate a tap from a swipe: a press of at least 1000 ms, or a movement of
     * at least 15 in the unit returned by distance, counts as a swipe.
     */
    private static final int MAX_CLICK_DURATION = 1000;
    private static final int MAX_CLICK_DISTANCE = 15;

    private long pressStartTime;
    private float pressedX;
    private float pressedY;

    /**
     * Computes the straight-line pixel distance and passes it through Utils.convertPixelsToDp. For
     * example, dx 9 and dy 12 give 15 px before conversion.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return Utils.convertPixelsToDp(distanceInPx, getContext());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean result = false;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressStartTime = System.currentTimeMillis();
                pressedX = e.getX();
                pressedY = e.getY();
                // The swipe's start is recorded here too, because onTouchEvent may not see this
                // down event when a child takes it.
                firstTouchY = pressedY;
                break;


            case MotionEvent.ACTION_UP:
                long pressDuration = System.currentTimeMillis() - pressStartTime;

                if (pressDuration >= MAX_CLICK_DURATION || distance(pressedX, pressedY, e.getX(), e.getY()) >= MAX_CLICK_DISTANCE) {
                    result = true;
                }

                if(result){
                    onTouchEvent(e);
                }

                break;
        }
        return result;
    }


    private int mActivePointerId;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                firstTouchY = y;

                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            }

            case MotionEvent.ACTION_UP: {
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                // An up event at exactly the start height counts as no swipe and changes nothing.
                if (firstTouchY == y) {
                    break;
                }

                // Screen y grows downward. Down at 300 and up at 120 gives up true, which shows
                // the menu. Any downward movement hides it.
                boolean up = y < firstTouchY;
                if (!up) {
                    listener.hideMenu();
                    currentState = HIDDEN_STATE;
                } else {
                    listener.showMenu();
                    currentState = EXPANDEND_STATE;
                }
                break;
            }
        }
        return true;
    }
}
