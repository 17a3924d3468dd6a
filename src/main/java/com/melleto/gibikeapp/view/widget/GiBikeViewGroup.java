/*
 * Gives its subclasses margin-aware layout. The four layout-param overrides make every child hold
 * MarginLayoutParams, whether it comes from XML, from addView without params or from addView with
 * plain params. The helpers cast to that type when they read margins.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the widgets that measure and place their own children. Every child carries
 * MarginLayoutParams, so subclasses can call measureChildWithMargins and the helpers below.
 * layoutView adds the child's start and top margins to the position it is given, and the
 * *WithMargins helpers give a child's size plus both margins on that axis.
 */
public abstract class GiBikeViewGroup extends ViewGroup {

    public GiBikeViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Places the child with its top-left corner at (left, top) moved by its left and top margins,
     * with the given width and height.
     */
    protected void layoutView(View view, int left, int top, int width, int height) {
        // Right and bottom margins are not used here; the caller chooses width and height. E.g.
        // left 10, top 20, margins 4 and 6 and size 50 by 30 give layout(14, 26, 64, 56).
        MarginLayoutParams margins = (MarginLayoutParams) view.getLayoutParams();
        final int leftWithMargins = left + margins.leftMargin;
        final int topWithMargins = top + margins.topMargin;

        view.layout(leftWithMargins, topWithMargins,
                leftWithMargins + width, topWithMargins + height);
    }

    /**
     * Laid-out width plus left and right margins; valid once the child has been laid out.
     */
    protected int getWidthWithMargins(View child) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        // E.g. width 100 with margins 8 and 12 gives 120.
        return child.getWidth() + lp.leftMargin + lp.rightMargin;
    }

    /**
     * Laid-out height plus top and bottom margins; valid once the child has been laid out.
     */
    protected int getHeightWithMargins(View child) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getHeight() + lp.topMargin + lp.bottomMargin;
    }

    /**
     * Measured width plus left and right margins; valid once the child has been measured.
     */
    protected int getMeasuredWidthWithMargins(View child) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    /**
     * Measured height plus top and bottom margins; valid once the child has been measured.
     */
    protected int getMeasuredHeightWithMargins(View child) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads layout_margin and the other margin attributes from XML.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Used for addView without params: wrap content and zero margins.
        return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Converts params that fail checkLayoutParams; for a plain LayoutParams only width and
        // height carry over, and the margins are zero.
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other params makes the framework convert them with generateLayoutParams(p), so
        // the casts in the helpers always hold.
        return p instanceof MarginLayoutParams;
    }
}
