/*
 * A TextView that sets a custom typeface chosen by the first attribute of its GTextViewBold
 * styleable. A missing or empty value means "bold", and "light" picks the light face. If no
 * attributes are passed, as with the one-argument constructor, no typeface is set.
 */
package com.melleto.gibikeapp.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.FontUtil;

public class GTextViewBold extends TextView {

    public GTextViewBold(Context context) {
        this(context, null);
    }

    public GTextViewBold(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GTextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.
                    obtainStyledAttributes(attrs, R.styleable.GTextViewBold, defStyle, 0);

            String fontName = a.getString(0);

            if (TextUtils.isEmpty(fontName)) {
                fontName = "bold";
            }
            init(context, fontName);
        }
    }

    /**
     * TextView's four-argument constructor exists only from API 21. This overload is meant for
     * callers on that level.
     */
    @SuppressLint("NewApi")
    public GTextViewBold(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (attrs != null) {
            TypedArray a = context.
                    obtainStyledAttributes(attrs, R.styleable.GTextViewBold, defStyleAttr, defStyleRes);

            String fontName = a.getString(0);

            if (TextUtils.isEmpty(fontName)) {
                fontName = "bold";
            }
            init(context, fontName);
        }
    }

    /**
     * fontName is never null here, because null and empty values were replaced with "bold". Any
     * name other than "light" falls back to bold. isInEditMode skips font loading in the layout
     * editor preview.
     */
    private void init(Context context, String fontName) {
        if (!isInEditMode()) {

            Typeface typeface;

            switch (fontName) {
                case "bold":
                    typeface = FontUtil.provideUmaBold(context);
                    break;
                case "light":
                    typeface = FontUtil.provideUmaLight(context);
                    break;
                default:
                    typeface = FontUtil.provideUmaBold(context);
                    break;
            }

            setTypeface(typeface);
        }
    }
}
