/*
 * Shows one bike profile as a card: a round avatar on the left and a column of text rows to its
 * right, with action rows that appear only for the owner. bind stores the owner, shared, activated
 * and update flags and sets the text, avatar and child visibility. onMeasure and onLayout read the
 * same four flags to decide which rows get height and a position. Taps on the activate, edit,
 * revoke and lend rows are forwarded, with this view as the argument, to the single
 * OnGiBikeItemListener set through setOnGiBikeEditProfile.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pkmmte.view.CircularImageView;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.Utils;

public class GiBikeItemView extends GiBikeViewGroup {

    private CircularImageView profileView;
    private TextView nicknameView;
    private TextView activatedView;
    private TextView stateView;
    private TextView activateActionView;
    private TextView editProfileView;
    private TextView revokeView;
    private TextView lendView;
    private OnGiBikeItemListener listener;
    /**
     * These four flags are written only by bind and read by onMeasure and onLayout, so bind must
     * run before the next layout pass for the row set to match the data.
     */
    private boolean needUpdate = false;
    private boolean shared = false;
    private boolean owner = false;
    private boolean activated = false;

    /**
     * Each click listener checks for null first, so taps made before setOnGiBikeEditProfile is
     * called are dropped.
     */
    private final OnClickListener profileListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onEditClicked(GiBikeItemView.this);
            }
        }
    };

    private final OnClickListener activateListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.activateClicked(GiBikeItemView.this);
            }
        }
    };

    private final OnClickListener revokeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.revokeClicked(GiBikeItemView.this);
            }
        }
    };

    private final OnClickListener lendListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.lendClicked(GiBikeItemView.this);
            }
        }
    };

    public GiBikeItemView(Context context) {
        this(context, null);
    }

    public GiBikeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiBikeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view with attachToRoot true, so the findViewById calls
        // below search its children.
        LayoutInflater.from(context).inflate(R.layout.gibike_profile_item_view, this, true);
        profileView = (CircularImageView) findViewById(R.id.icon);
        nicknameView = (TextView) findViewById(R.id.nickname);
        activatedView = (TextView) findViewById(R.id.activated);
        stateView = (TextView) findViewById(R.id.status);
        activateActionView = (TextView) findViewById(R.id.activate);
        editProfileView = (TextView) findViewById(R.id.profile);
        revokeView = (TextView) findViewById(R.id.revoke);
        lendView = (TextView) findViewById(R.id.lend);

        activateActionView.setOnClickListener(activateListener);
        editProfileView.setOnClickListener(profileListener);
        revokeView.setOnClickListener(revokeListener);
        lendView.setOnClickListener(lendListener);
        // Revoke starts hidden until bind applies the real visibility through checkOwner.
        revokeView.setVisibility(INVISIBLE);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always the full size from the spec. The height is built only from the text
        // rows stacked in h, so the avatar's own height never enters the result.
        int myWidth = MeasureSpec.getSize(widthMeasureSpec);
        int w = 0;
        int h = 0;

        // After the avatar is measured, w holds its width with margins and is passed as width
        // used, which narrows every text row to the space right of the icon.
        measureChildWithMargins(profileView, widthMeasureSpec, w, heightMeasureSpec, h);
        w += getMeasuredWidthWithMargins(profileView);
        measureChildWithMargins(nicknameView, widthMeasureSpec, w, heightMeasureSpec, h);
        h += getMeasuredHeightWithMargins(nicknameView);
        measureChildWithMargins(activatedView, widthMeasureSpec, w, heightMeasureSpec, h);
        h += getMeasuredHeightWithMargins(activatedView);
        measureChildWithMargins(stateView, widthMeasureSpec, w, heightMeasureSpec, h);
        h += getMeasuredHeightWithMargins(stateView);
        // Owner rows: shared gives a revoke row; activated but not shared gives a lend row. For
        // example, owner, not shared, activated and no update gives nickname, activated, status,
        // lend and edit.
        if (owner) {
            if (shared) {
                measureChildWithMargins(revokeView, widthMeasureSpec, w, heightMeasureSpec, h);
                h += getMeasuredHeightWithMargins(revokeView);
            } else if (activated){
                measureChildWithMargins(lendView, widthMeasureSpec, w, heightMeasureSpec, h);
                h += getMeasuredHeightWithMargins(lendView);
            }
            // The activate row takes space when the bike is not yet activated or when an update is
            // pending. In the second case its text reads update, as set by bind.
            if (!activated || needUpdate) {
                measureChildWithMargins(activateActionView, widthMeasureSpec, w, heightMeasureSpec, h);
                h += getMeasuredHeightWithMargins(activateActionView);
            }
            measureChildWithMargins(editProfileView, widthMeasureSpec, w, heightMeasureSpec, h);
            h += getMeasuredHeightWithMargins(editProfileView);
        }
        // Example: three rows of 40 plus padding of 8 on top and bottom gives 8 + 120 + 8 = 136.
        int myHeight = getPaddingTop() + h + getPaddingBottom();
        setMeasuredDimension(myWidth, myHeight);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingStart = getPaddingStart();
        int paddingTop = getPaddingTop();
        int y = paddingTop;
        layoutView(profileView, paddingStart, y, profileView.getMeasuredWidth(), profileView.getMeasuredHeight());

        // x is the left edge of the text column: start padding plus the avatar's width with
        // margins. Every row below is placed at this x.
        int x = paddingStart + getWidthWithMargins(profileView);

        int myContentWidth = right - left - x - getPaddingEnd();

        layoutView(nicknameView, x, y,
                nicknameView.getMeasuredWidth(), nicknameView.getMeasuredHeight());

        y += getHeightWithMargins(nicknameView);
        layoutView(activatedView, x, y,
                activatedView.getMeasuredWidth(), activatedView.getMeasuredHeight());

        y += getHeightWithMargins(activatedView);
        layoutView(stateView, x, y,
                stateView.getMeasuredWidth(), stateView.getMeasuredHeight());

        y += getHeightWithMargins(stateView);
        if (owner) {
            // Layout puts the activate row above revoke or lend, while onMeasure adds them in the
            // other order. The total height is the same either way.
            if (!activated || needUpdate) {
                layoutView(activateActionView, x, y,
                        activateActionView.getMeasuredWidth(), activateActionView.getMeasuredHeight());

                y += getHeightWithMargins(activateActionView);
            }
            if (shared) {
                layoutView(revokeView, x, y,
                        revokeView.getMeasuredWidth(), revokeView.getMeasuredHeight());
                y += getHeightWithMargins(revokeView);
            } else if (activated){
                layoutView(lendView, x, y,
                        lendView.getMeasuredWidth(), lendView.getMeasuredHeight());
                y += getHeightWithMargins(lendView);
            }
            layoutView(editProfileView, x, y,
                    editProfileView.getMeasuredWidth(), editProfileView.getMeasuredHeight());
        }
    }

    public void bind(CharSequence nick, CharSequence activate, CharSequence giBikeStatus,
                     boolean needUpdate, boolean shared, boolean owner, boolean activated, String avatar) {
        // The flags are stored before any view is touched, so a layout pass triggered by the
        // setText calls below already sees the new values.
        this.needUpdate = needUpdate;
        this.shared = shared;
        this.owner = owner;
        this.activated = activated;
        activatedView.setText(activate);
        // Visibility goes through checkOwner, while onMeasure and onLayout decide separately, from
        // the same flags, whether a row gets space.
        checkOwner(owner, shared, activated, needUpdate);
        if (needUpdate) {
            activateActionView.setText(R.string.update_gibike);
        } else {
            activateActionView.setText(R.string.activate_gibike);
        }
        nicknameView.setText(nick);
        stateView.setText(giBikeStatus);
        // A null or empty avatar string falls back to the bundled default profile drawable.
        if (TextUtils.isEmpty(avatar)) {
            profileView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_default_profile_gibike));
        } else {
            // A non-empty avatar is read as a base data URI by Utils.buildFromBaseDataUri, then
            // passed with 400 to Utils.resizeBitmap before it is shown.
            Bitmap resizedBitmap = Utils.resizeBitmap(Utils.buildFromBaseDataUri(avatar), 400);
            profileView.setImageBitmap(resizedBitmap);
        }
    }

    /**
     * Sets which owner actions are visible. Shared and activated shows only revoke; activated and
     * not shared shows only lend; not activated shows only activate. Hidden rows use INVISIBLE,
     * not GONE.
     */
    private void checkOwner(boolean owner, boolean shared, boolean activated, boolean needUpdate) {
        if (owner) {
            editProfileView.setVisibility(VISIBLE);

            if (shared && activated) {
                revokeView.setVisibility(VISIBLE);
                lendView.setVisibility(INVISIBLE);
                activateActionView.setVisibility(INVISIBLE);

            } else if (!shared && activated) {
                revokeView.setVisibility(INVISIBLE);
                lendView.setVisibility(VISIBLE);
                activateActionView.setVisibility(INVISIBLE);

            } else if (!activated) {
                revokeView.setVisibility(INVISIBLE);
                lendView.setVisibility(INVISIBLE);
                activateActionView.setVisibility(VISIBLE);
            }

            // A pending update forces the activate row visible on top of the choices above, even
            // for an activated bike.
            if(needUpdate) {
                activateActionView.setVisibility(VISIBLE);
            }
        } else {
            revokeView.setVisibility(INVISIBLE);
            lendView.setVisibility(INVISIBLE);
            activateActionView.setVisibility(INVISIBLE);
            editProfileView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Only one listener is kept; a later call replaces it, and passing null turns forwarding off.
     */
    public void setOnGiBikeEditProfile(OnGiBikeItemListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the item view that was tapped, so one listener can serve many items.
     */
    public interface OnGiBikeItemListener {
        void onEditClicked(GiBikeItemView v);
        void activateClicked(GiBikeItemView v);
        void revokeClicked(GiBikeItemView v);

        void lendClicked(GiBikeItemView giBikeItemView);
    }
}
