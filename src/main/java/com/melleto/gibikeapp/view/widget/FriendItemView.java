/*
 * A vertical row that shows a friend's picture, nickname and full name. It inflates its own layout
 * in the constructor, so it can be created from code as well as from XML.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.Utils;

public class FriendItemView extends LinearLayout {

    private ImageView profileView;
    private TextView nicknameView;
    private TextView fullNameView;

    public FriendItemView(Context context) {
        this(context, null);
    }

    public FriendItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FriendItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.friend_item_view, this, true);

        setOrientation(LinearLayout.VERTICAL);

        profileView = (ImageView) findViewById(R.id.profile_image);
        nicknameView = (TextView) findViewById(R.id.nickname);
        fullNameView = (TextView) findViewById(R.id.full_name);
    }

    public void bind(String imageUrl, String nickname, String fullName) {
        nicknameView.setText(nickname);
        fullNameView.setText(fullName);
        // A null or empty imageUrl falls back to the default profile drawable. Any other value is
        // decoded into a bitmap by Utils.buildFromBaseDataUri.
        if (!TextUtils.isEmpty(imageUrl)) {
            Bitmap bitmap = Utils.buildFromBaseDataUri(imageUrl);
            profileView.setImageBitmap(bitmap);
        } else {
            profileView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.profile_picture));
        }
    }

}
