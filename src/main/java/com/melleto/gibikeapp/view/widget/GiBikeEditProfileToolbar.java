/*
 * A toolbar holding left, center and right text children. They are found in onFinishInflate, so it
 * must be inflated from XML with those ids. All three get the bold typeface, and the setters pass
 * text, visibility, click listeners and a leading drawable straight to them.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.FontUtil;

public class GiBikeEditProfileToolbar extends Toolbar {

    private TextView left;
    private TextView right;
    private TextView center;

    public GiBikeEditProfileToolbar(Context context) {
        super(context);
    }

    public GiBikeEditProfileToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiBikeEditProfileToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        right = (TextView) findViewById(R.id.right);
        center = (TextView) findViewById(R.id.center);
        left = (TextView) findViewById(R.id.leftText);

        Typeface boldTypeface = FontUtil.provideUmaBold(getContext());
        FontUtil.provideUmaLight(getContext());

        right.setTypeface(boldTypeface);
        left.setTypeface(boldTypeface);
        center.setTypeface(boldTypeface);
    }

    public void setOnClickListenerLeftText(OnClickListener l) {
        left.setOnClickListener(l);
    }

    public void setOnClickListenerRightText(OnClickListener l) {
        right.setOnClickListener(l);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE. This also applies to
     * setRightVisibility.
     */
    public void setLeftVisibility(int left) {
        this.left.setVisibility(left);
    }

    public void setRightVisibility(int right) {
        this.right.setVisibility(right);
    }


    public void setTextRight(CharSequence title) {
        right.setText(title);
    }

    public void setTextCenter(CharSequence title) {
        center.setText(title);
    }

    public void setTextLeft(CharSequence title) {
        left.setText(title);
    }

    /**
     * Places the drawable at the start of the left text at its intrinsic size, with 15 pixels of
     * padding between the drawable and the text.
     */
    public void setDrawableLeftOnLeft(Drawable drawable) {
        left.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        left.setCompoundDrawablePadding(15);
    }

}
