package com.melleto.gibikeapp.application.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view takes a single TouchDelegate; this one hands each event to several, so several children
 * of the view can have widened touch areas.
 */
public class TouchDelegateComposite extends TouchDelegate {

    private final List<TouchDelegate> delegates = new ArrayList<>();

    public TouchDelegateComposite(View view) {
        super(new Rect(), view);
    }

    public void addDelegate(TouchDelegate delegate) {
        if (delegate != null) {
            delegates.add(delegate);
        }
    }

    /**
     * Each delegate sees the event at its original location, since a delegate that takes it moves
     * it into its own view's coordinates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        final float x = event.getX();
        final float y = event.getY();
        for (TouchDelegate delegate : delegates) {
            event.setLocation(x, y);
            handled = delegate.onTouchEvent(event) || handled;
        }
        event.setLocation(x, y);
        return handled;
    }
}
