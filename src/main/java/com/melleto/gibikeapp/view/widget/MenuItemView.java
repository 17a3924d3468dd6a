/*
 * Subclasses TextView as a bottom-menu item that is always clickable. While the view is activated,
 * it paints a filled red dot over its normal drawing, just inside the top-right corner.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melleto.gibikeapp.application.util.Utils;

/**
 * One clickable item of the bottom menu. The selected state comes from the background given in
 * the layout; the activated state (new notifications) draws a badge dot in the top end corner.
 */
public class MenuItemView extends TextView {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float badgeRadius;

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);

        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setColor(Color.RED);
        // The radius comes from Utils.convertDpToPixel with 5 dp. It is computed once here, and
        // the paint and radius are then reused on every draw.
        badgeRadius = Utils.convertDpToPixel(5.0f, context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text and background are drawn first, so the dot lands on top of them.
        super.onDraw(canvas);
        // setActivated refreshes the drawable state and invalidates, so the badge follows it.
        if (isActivated()) {
            // The centre sits one pixel plus one radius in from the right and top edges, so the
            // whole dot stays inside the view. For example, a 10 px radius on a 100 px wide view
            // puts it at (89, 11).
            float cx = getWidth() - badgeRadius - 1;
            float cy = badgeRadius + 1;
            canvas.drawCircle(cx, cy, badgeRadius, badgePaint);
        }
    }
}
