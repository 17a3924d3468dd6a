/*
 * Keeps a clear icon in the right compound drawable slot in step with the text. A TextWatcher
 * calls updateClearIcon after every edit. onTouchEvent turns a release over that slot into
 * setText(""), which fires the same watcher and so hides the icon again.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right edge, shown while there is text. Tapping the icon
 * empties the field, which notifies the text watchers like any other edit.
 */
public class ClearableEditText extends EditText {

    /**
     * Platform clear-cancel icon, loaded once and reused each time the icon is shown.
     */
    private Drawable clearDrawable;

    private final TextWatcher clearIconWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateClearIcon();
        }
    };

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        addTextChangedListener(clearIconWatcher);
        // Covers text set by the superclass constructor, such as from XML, before the watcher was
        // added.
        updateClearIcon();
    }

    /**
     * Shows the clear icon only while the field holds text, keeping the other compound drawables.
     */
    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = length() > 0 ? clearDrawable : null;
        // The reference comparison skips setting the drawables when nothing changes, so ordinary
        // typing does not reset them on every key.
        if (drawables[2] != right) {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        // A touch that ends on the icon, right of the text area, clears the field.
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            setText("");
            // Consuming the release keeps the EditText from also handling it as a tap in the text.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
