/*
 * Edits a kid's login box look: a header showing the kid's avatar and name over a per-kid
 * background, and a grid of color themes. setKid loads a kid by its position in the list and picks
 * header resources from the LogboxResources arrays by that same position. It restores the theme
 * index from the kid's stored login theme string. A tap in the grid writes the new index back into
 * the kid as a string and recolors the login header.
 */
package com.ralnoro.iwawahome2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.LogboxResources;
import com.ralnoro.iwawahome2.utils.AvatarDrawables;

import java.util.List;

public class KidLogboxSetting extends LinearLayout implements AdapterView.OnItemClickListener {

    private View loginHead;
    private ImageView headImage;
    private View kidHead;
    private TextView kidNameText;

    GridView loginBoxGrid;
    private LoginBoxAdapter logboxAdapter;
    /**
     * Index into LogboxResources.loginHeadBackgrounds; it is stored on the kid as its decimal
     * string.
     */
    int selectedColorIndex;
    private Kid kid;
    private boolean initialized = false;

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // For example, tapping the fourth color stores "3".
        kid.setLoginTheme("" + position);
        selectedColorIndex = position;
        loginHead.setBackgroundResource(LogboxResources.loginHeadBackgrounds[selectedColorIndex]);
        logboxAdapter.notifyDataSetChanged();
    }

    public KidLogboxSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            loginHead = findViewById(R.id.llt_loginhead);
            headImage = findViewById(R.id.iv_head);

            kidHead = findViewById(R.id.llt_kidhead);
            kidNameText = findViewById(R.id.tv_kid_name);

            logboxAdapter = new LoginBoxAdapter(this);
            loginBoxGrid = findViewById(R.id.grdv_loginbox);
            loginBoxGrid.setAdapter(logboxAdapter);
            loginBoxGrid.setOnItemClickListener(this);
        }
    }

    @SuppressLint("NewApi")
    public void setKid(int index, List kids) {
        kid = (Kid) kids.get(index);
        // The kid's list position indexes both the head background array and the head image array,
        // so those arrays need an entry for every kid index used.
        kidHead.setBackgroundResource(LogboxResources.kidHeadBackgrounds[index]);
        // Sets the avatar as the head view's background; its foreground image is set separately on
        // the next line.
        updateHeadImage();

        headImage.setImageResource(LogboxResources.headImages[index]);
        kidNameText.setText(kid.getName());
        try {
            // Any parse failure, including a null theme, falls back to color 0.
            selectedColorIndex = Integer.parseInt(kid.getLoginTheme());
        } catch (Exception e) {
            selectedColorIndex = 0;
        }
        loginHead.setBackgroundResource(LogboxResources.loginHeadBackgrounds[selectedColorIndex]);
        logboxAdapter.notifyDataSetChanged();

        // Scrolling the grid to the chosen color is posted with a 100 ms delay.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                loginBoxGrid.setSelection(selectedColorIndex);
            }
        }, 100L);
    }

    @SuppressLint("NewApi")
    public void updateHeadImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            headImage
                    .setBackground(AvatarDrawables.getAvatarDrawable(getContext(), kid.getAvatar()));
        } else {
            headImage.setBackgroundDrawable(AvatarDrawables.getAvatarDrawable(getContext(), kid
                    .getAvatar()));
        }
    }
}
