/*
 * Widens a child view's tap target through the parent's TouchDelegate. expandTouchArea defers the
 * work with post, and the posted task builds the delegate from the child's hit rectangle with
 * createTouchDelegate.
 */
package com.melleto.gibikeapp.application.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Widens the child's touch area by extraPx on every side. The parent takes the touch
     * delegate once it has laid the child out, so the call may come before layout.
     */
    public static void expandTouchArea(final View parent, final View child, final int extraPx) {
        parent.post(new Runnable() {
            @Override
            public void run() {
                // A View holds a single TouchDelegate, so this replaces any earlier one and only
                // one child per parent can be widened this way.
                parent.setTouchDelegate(createTouchDelegate(child, extraPx));
            }
        });
    }

    /**
     * A delegate covering the child's current hit rectangle (in its parent's coordinates) grown
     * by extraPx on every side. The child must already be laid out.
     */
    public static TouchDelegate createTouchDelegate(View child, int extraPx) {
        final Rect rect = new Rect();
        child.getHitRect(rect);
        // Example: a hit rect of (left 10, top 20, right 50, bottom 60) with extraPx 8 becomes (2,
        // 12, 58, 68). A negative extraPx shrinks the rect instead.
        rect.top -= extraPx;
        rect.left -= extraPx;
        rect.bottom += extraPx;
        rect.right += extraPx;
        return new TouchDelegate(rect, child);
    }
}
