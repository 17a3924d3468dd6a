/*
 * Toolbar whose setTitle writes the title into its first child TextView, so a title view supplied
 * by the layout is used when one is present.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.TextView;

public class GiBikeToolBar extends Toolbar {
    private static Typeface typefaceBold;
    public GiBikeToolBar(Context context) {
        super(context);
    }

    public GiBikeToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiBikeToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public void setTitle(CharSequence title) {
        // With no children, the stock Toolbar title is set first. The first child found next then
        // receives the same text.
        if(getChildCount() == 0) {
            super.setTitle(title);
        }
        // The first child, when there is one, must be a TextView; any other type makes this cast
        // throw ClassCastException.
        TextView textView = (TextView) getChildAt(0);
        if (textView != null) {
            textView.setText(title);
        }
    }
}
