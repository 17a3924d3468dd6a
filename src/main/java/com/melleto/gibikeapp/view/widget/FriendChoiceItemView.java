/*
 * A selectable list row that shows a friend's picture, nickname and full name, with a type icon
 * whose selected state serves as the row's selection. Its children are found in onFinishInflate,
 * so the view must be inflated from XML that contains these ids. Otherwise the fields stay null.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.Utils;

public class FriendChoiceItemView extends LinearLayout {

    private ImageView profileView;
    private TextView nicknameView;
    private TextView fullNameView;

    private View view;

    public FriendChoiceItemView(Context context) {
        this(context, null);
    }

    public FriendChoiceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FriendChoiceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        profileView = (ImageView) findViewById(R.id.profile_image);
        nicknameView = (TextView) findViewById(R.id.nickname);
        fullNameView = (TextView) findViewById(R.id.full_name);
        view = findViewById(R.id.icon_type);
    }

    public void setType(@DrawableRes int res) {
        view.setBackground(ContextCompat.getDrawable(getContext(), res));
    }

    /**
     * Only the icon's selected state changes. The LinearLayout's own selected state is left
     * untouched, and isSelected reads it back from the icon.
     */
    @Override
    public void setSelected(boolean selected) {
        view.setSelected(selected);
    }

    @Override
    public boolean isSelected() {
        return view.isSelected();
    }

    public void bind(String imageUrl, String nickname, String fullName) {
        nicknameView.setText(nickname);
        fullNameView.setText(fullName);
        // TextUtils.isEmpty treats both null and "" as missing. In that case the default profile
        // drawable is shown. Otherwise the string is decoded into a bitmap by
        // Utils.buildFromBaseDataUri.
        if (!TextUtils.isEmpty(imageUrl)) {
           Bitmap bitmap = Utils.buildFromBaseDataUri(imageUrl);
           profileView.setImageBitmap(bitmap);
        } else {
            profileView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.profile_picture));
        }
    }
}
