/*
 * Draws one filled dot per page of the bound pager's adapter, with the pager's current item in the
 * primary colour and the rest in grey. Binding registers the view as the pager's page-change
 * listener. Each selection triggers a redraw, and all three pager callbacks are passed on to an
 * optional outside listener. The page count is read from the adapter at measure and draw time, so
 * after an adapter change a re-layout and redraw are enough. setCurrentItem and the
 * single-argument binding both need a non-null pager.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.Utils;

/**
 * One dot per page of the bound ViewPager, centred in the view; the pager's current page is
 * filled with the primary colour. Page changes are forwarded to the listener set with
 * setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, converted once from 4 dp. It also fixes the spacing: dot centres sit 3
     * radii apart.
     */
    private final float radius;

    private ViewPager viewPager;
    /**
     * Optional; while null, the pager callbacks only redraw.
     */
    private ViewPager.OnPageChangeListener listener;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = Utils.convertDpToPixel(4.0f, context);

        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(ContextCompat.getColor(context, R.color.grey_77));
        currentPaint.setStyle(Paint.Style.FILL);
        currentPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * Binding again, to the same pager after it got a new adapter or to another pager, is allowed.
     */
    @Override
    public void setViewPager(ViewPager view) {
        // Detach from the previous pager so a rebound indicator does not keep getting events from
        // the old one as well.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        // The argument must be non-null, or this call throws a NullPointerException.
        viewPager.addOnPageChangeListener(this);
        // The measured width depends on the new adapter's page count, so layout must run again.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Binding must come first, because setCurrentItem dereferences the bound pager.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs a bound pager; before setViewPager this throws a NullPointerException.
        viewPager.setCurrentItem(item);
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the fill to the newly selected dot. Scrolling alone never redraws, so the fill
        // jumps at selection rather than sliding.
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Returns 0 both with no pager and with no adapter, so measuring and drawing work before
     * binding.
     */
    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted size: the dots, each 2 radii wide with 1 radius between them, plus padding.
        int count = getPageCount();
        // Example: 3 pages with an 8 px radius gives 48 for the dots plus 16 for the two gaps,
        // plus padding. The + 1 keeps the truncating int cast from cutting off a fractional pixel.
        int wantedWidth = (int) (getPaddingLeft() + getPaddingRight()
                + count * 2 * radius + Math.max(0, count - 1) * radius + 1);
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        // resolveSize keeps the wanted size unless the parent's spec is exact or caps it lower.
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // The pager is non-null here, since a non-zero count requires one.
        int current = viewPager.getCurrentItem();
        float step = 3 * radius;
        float dotsWidth = (count - 1) * step;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // cx is the first dot's centre. Example: content width 100, 3 dots of radius 8 give a step
        // of 24 and dotsWidth 48, so cx = paddingLeft + 26 and the dots sit at 26, 50 and 74,
        // centred on 50.
        float cx = getPaddingLeft() + contentWidth / 2f - dotsWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < count; i++) {
            // If the pager's current item is outside 0..count-1, no dot is filled.
            canvas.drawCircle(cx + i * step, cy, radius, i == current ? currentPaint : pagePaint);
        }
    }
}
