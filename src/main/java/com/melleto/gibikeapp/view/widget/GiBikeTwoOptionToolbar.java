/*
 * Toolbar with left, center and right bold text actions and optional back and forward arrows, all
 * found by id in onFinishInflate. setText fills the three slots and ties each side's arrow and
 * click listener to whether that side has text. The setters must run only after inflation has
 * finished, because the fields stay null until then.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melleto.gibikeapp.R;

public class GiBikeTwoOptionToolbar extends Toolbar {

    private GTextViewBold leftActionText;
    private GTextViewBold rightActionText;
    private GTextViewBold centerActionText;
    private ImageView backArrow;
    private ImageView forwardArrow;

    public GiBikeTwoOptionToolbar(Context context) {
        super(context);
    }

    public GiBikeTwoOptionToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiBikeTwoOptionToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The three text views are used later without null checks, so the inflated layout must
        // contain them. The arrows are optional and are checked for null at each use.
        leftActionText = (GTextViewBold) findViewById(R.id.leftText);
        centerActionText = (GTextViewBold) findViewById(R.id.center);
        rightActionText = (GTextViewBold) findViewById(R.id.rightText);
        backArrow = (ImageView) findViewById(R.id.backArrow);
        forwardArrow = (ImageView) findViewById(R.id.forwardArrow);
    }

    public void setText(CharSequence left, CharSequence center, CharSequence right) {
        // A non-null left label shows the back arrow. Null clears the text, removes the left click
        // listener and collapses the arrow with GONE.
        if (left != null) {
            leftActionText.setText(left);

            if (backArrow != null) {
                backArrow.setVisibility(VISIBLE);
            }
        } else {
            leftActionText.setText("");
            setOnClickLeftAction(null);

            if (backArrow != null) {
                backArrow.setVisibility(GONE);
            }
        }

        // The center slot has no listener or arrow, so null only clears its text.
        if (center != null) {
            centerActionText.setText(center);

        } else {
            centerActionText.setText("");
        }

        if (right != null) {
            rightActionText.setText(right);

            if (forwardArrow != null) {
                forwardArrow.setVisibility(VISIBLE);
            }
        } else {
            rightActionText.setText("");
            // Clearing the right side also drops its listener, so an empty slot no longer reacts
            // to taps; a new listener must be set after text is given again.
            setOnClickRightAction(null);

            if (forwardArrow != null) {
                forwardArrow.setVisibility(GONE);
            }
        }
    }

    public void setOnClickLeftAction(OnClickListener onClickListener) {
        leftActionText.setOnClickListener(onClickListener);
    }

    public void setOnClickRightAction(OnClickListener onClickListener) {
        rightActionText.setOnClickListener(onClickListener);
    }

    public void setDrawableLeft(@DrawableRes int idDrawable) {
        Drawable img = ContextCompat.getDrawable(getContext(), idDrawable);
        // The drawable is drawn at its intrinsic size on the left side of the left action text.
        leftActionText.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
    }

    public void setDrawableRight(@DrawableRes int idDrawable) {
        Drawable img = ContextCompat.getDrawable(getContext(), idDrawable);
        // For the right action the drawable goes in the right-hand slot, after the text.
        rightActionText.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
    }
}
