/*
 * Vertical two-line item that shows a title and a value. The title comes from the LastTrackItem
 * styleable attributes in XML, and the value is set and read at runtime.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melleto.gibikeapp.R;

public class LastTrackItem extends LinearLayout {

    private TextView titleView;
    private TextView valueView;

    /**
     * Only attribute-taking constructors exist, so the view is built from XML or with an explicit
     * AttributeSet.
     */
    public LastTrackItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LastTrackItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_last_track_item, this, true);
        setOrientation(VERTICAL);

        titleView = (TextView) findViewById(R.id.title);
        valueView = (TextView) findViewById(R.id.value);
        if(attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.LastTrackItem,
                    defStyleAttr,
                    0);

            // Index 0 is the first attribute declared in the LastTrackItem styleable. The title is
            // set only when the XML gives that attribute, so otherwise the layout's own title text
            // stays.
            if(ta.hasValue(0)) {
                titleView.setText(ta.getString(0));
            }
            // The TypedArray is recycled after use, as the obtainStyledAttributes contract
            // requires.
            ta.recycle();
        }
    }

    public void setValue(CharSequence value) {
        valueView.setText(value);
    }

    public String getValue() {
        // The value is returned as a String copy of whatever CharSequence setValue last stored.
        return valueView.getText().toString();
    }
}
