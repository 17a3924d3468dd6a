/*
 * Draws four selectable assistance levels, zero to three, in a row over a connecting line, with a
 * label centred below. onMeasure sizes the row from level zero's height and adds the label's
 * height beneath it. onLayout spreads the levels across the width and widens their touch areas by
 * half the spacing. One click listener serves all four levels: while disabled it opens a
 * connection error dialog, and otherwise it calls the matching OnLevelListener method and leaves
 * only the tapped level selected.
 */
package com.melleto.gibikeapp.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.TouchDelegateComposite;
import com.melleto.gibikeapp.application.util.ViewUtils;

public class DashboardAssistanceView extends GiBikeViewGroup{

    /**
     * False by default, so taps open the error dialog until enableAssistance(true) is called.
     */
    private boolean enable;

    private View zero;
    private View one;
    private View two;
    private View three;
    private View line;
    private GTextViewBold label;
    /**
     * Null until setLevelListener is called; while it is null a tap does nothing, with neither a
     * callback nor the error dialog.
     */
    private OnLevelListener listener;

    public DashboardAssistanceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardAssistanceView(Context context) {
        this(context, null);
    }

    public DashboardAssistanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.dashboard_assistence_level_view, this, true);

        zero = findViewById(R.id.level_zero);
        one = findViewById(R.id.level_one);
        two = findViewById(R.id.level_two);
        three = findViewById(R.id.level_three);
        line = findViewById(R.id.line);
        label = (GTextViewBold) findViewById(R.id.assistance_label);

        // assistanceListener is a field initializer, and Java runs those before the constructor
        // body, so it is already set here even though it is declared further down.
        zero.setOnClickListener(assistanceListener);
        one.setOnClickListener(assistanceListener);
        two.setOnClickListener(assistanceListener);
        three.setOnClickListener(assistanceListener);

        // Level zero starts selected; a tap changes this only while enabled and with a listener
        // set.
        zero.setSelected(true);
    }

    /**
     * Each level is measured against the width used by the levels before it, and the line and
     * label against the width of all four. Only level zero's height counts for the row, and the
     * width is always the spec size. Example: zero reports 48 with margins and the label 20, with
     * padding 8 top and 8 bottom, so the height is 48 + 20 + 16 = 84.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = 0;
        int used = 0;

        measureChildWithMargins(zero, widthMeasureSpec, used, heightMeasureSpec, totalHeight);
        used += getMeasuredWidthWithMargins(zero);
        totalHeight += getMeasuredHeightWithMargins(zero);

        measureChildWithMargins(one, widthMeasureSpec, used, heightMeasureSpec, totalHeight);
        used += getMeasuredWidthWithMargins(one);

        measureChildWithMargins(two, widthMeasureSpec, used, heightMeasureSpec, totalHeight);
        used += getMeasuredWidthWithMargins(two);

        measureChildWithMargins(three, widthMeasureSpec, used, heightMeasureSpec, totalHeight);
        used += getMeasuredWidthWithMargins(three);

        measureChildWithMargins(line, widthMeasureSpec, used, heightMeasureSpec, totalHeight);

        measureChildWithMargins(label, widthMeasureSpec, used, heightMeasureSpec, totalHeight);
        totalHeight += getMeasuredHeightWithMargins(label);

        totalHeight += + getPaddingBottom() + getPaddingTop();

        setMeasuredDimension(maxWidth, totalHeight);

    }

    public void showLabel(boolean value){
        if(label != null){
            if(value){
                label.setVisibility(VISIBLE);
            }else{
                label.setVisibility(GONE);
            }
        }
    }

    /**
     * dif is the step between the levels' left edges: the inner width minus level zero's width,
     * split three ways. Example: width 330, padding 15 each side and zero 30 wide give (330 - 30 -
     * 30) / 3 = 90. Zero then sits at x 15, one at 90, two at 180 and three at 270, all at y equal
     * to the top padding.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int totalMarginsSize = getPaddingStart() + getPaddingEnd();
        int startPadding = getPaddingStart();
        int topPadding = getPaddingTop();
        int correct = zero.getMeasuredWidth();
        int dif = ((r - l) - totalMarginsSize - correct) / 3;

        int mDefaultMargin = dif;
        int verticalPos = 0;
        int horizontalPos = 0;

        verticalPos = topPadding;

        horizontalPos = startPadding;
        layoutView(zero, horizontalPos, verticalPos, zero.getMeasuredWidth(), zero.getMeasuredHeight());
        horizontalPos = mDefaultMargin;
        layoutView(one, horizontalPos, verticalPos, one.getMeasuredWidth(), one.getMeasuredHeight());
        horizontalPos +=  mDefaultMargin;
        layoutView(two, horizontalPos, verticalPos, two.getMeasuredWidth(), two.getMeasuredHeight());
        horizontalPos +=  mDefaultMargin;
        layoutView(three, horizontalPos, verticalPos, three.getMeasuredWidth(), three.getMeasuredHeight());

        int lineVertical = (zero.getMeasuredHeight() / 2) - (line.getMeasuredHeight() / 2) + topPadding;
        int lineHerizontal = (startPadding);
        layoutView(line, lineHerizontal, lineVertical, ((r - l) - totalMarginsSize) - three.getMeasuredWidth(), line.getMeasuredHeight());

        // The label is centred on the full width using its width with margins, and sits directly
        // below the level row.
        int labelHorizontal = ((r - l) / 2) - (getMeasuredWidthWithMargins(label) / 2);
        int labelVertical = zero.getMeasuredHeight() + topPadding;
        layoutView(label, labelHorizontal, labelVertical, label.getMeasuredWidth(), label.getMeasuredHeight());

        expandTouchArea(mDefaultMargin);
    }

    /**
     * Runs on every layout pass. It grows each level's touch area by dif / 2, for example 45 px
     * with a spacing of 90. The four delegates are gathered in one TouchDelegateComposite, because
     * a view holds a single touch delegate.
     */
    private void expandTouchArea(final int dif) {
        final TouchDelegateComposite touchComposite = new TouchDelegateComposite(this);
        TouchDelegate tagsCheckBoxDelegate = ViewUtils.createTouchDelegate(zero, dif /2);
        touchComposite.addDelegate(tagsCheckBoxDelegate);
        tagsCheckBoxDelegate = ViewUtils.createTouchDelegate(one, dif /2);
        touchComposite.addDelegate(tagsCheckBoxDelegate);
        tagsCheckBoxDelegate = ViewUtils.createTouchDelegate(two, dif /2);
        touchComposite.addDelegate(tagsCheckBoxDelegate);
        tagsCheckBoxDelegate = ViewUtils.createTouchDelegate(three, dif /2);
        touchComposite.addDelegate(tagsCheckBoxDelegate);
        // post defers installing the composite until after the current layout pass has returned.
        post(new Runnable() {
            @Override
            public void run() {
                setTouchDelegate(touchComposite);
            }
        });
    }

    /**
     * The four flags start false and the switch sets the one for the tapped id. So after the
     * OnLevelListener callback, updateBackground leaves exactly one level selected.
     */
    private final OnClickListener assistanceListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null) {
                if(!enable){
                    showError();
                }else {
                    boolean selectedZero = false;
                    boolean selectedOne = false;
                    boolean selectedTwo = false;
                    boolean selectedThree = false;
                    switch (v.getId()) {
                        case R.id.level_zero:
                            listener.onSelectLevelZero();
                            selectedZero = true;
                            break;
                        case R.id.level_one:
                            listener.onSelectLevelOne();
                            selectedOne = true;
                            break;
                        case R.id.level_two:
                            listener.onSelectLevelTwo();
                            selectedTwo = true;
                            break;
                        case R.id.level_three:
                            listener.onSelectLevelThree();
                            selectedThree = true;
                            break;
                    }
                    updateBackground(selectedZero, selectedOne, selectedTwo, selectedThree);
                }
            }
        }
    };

    /**
     * Sets each level's selected state from its flag without calling the OnLevelListener.
     */
    void updateBackground(boolean selectedZero, boolean selectedOne, boolean selectedTwo, boolean selectedThree){
        zero.setSelected(selectedZero);
        one.setSelected(selectedOne);
        two.setSelected(selectedTwo);
        three.setSelected(selectedThree);
    }

    public void setLevelListener(OnLevelListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the framework AlertDialog with this view's context; the OK button only dismisses it.
     */
    private void showError() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(getContext().getText(R.string.connection_error));
        alertDialog.setMessage(getContext().getText(R.string.not_connected_to_bluetooth));
        alertDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();
    }

    /**
     * One callback per level, called only while assistance is enabled.
     */
    public interface OnLevelListener {
        void onSelectLevelZero();
        void onSelectLevelOne();
        void onSelectLevelTwo();
        void onSelectLevelThree();
    }

    /**
     * Only gates taps: it neither changes the current selection nor notifies the listener.
     */
    public void enableAssistance(boolean enable) {
        this.enable = enable;
    }
}
