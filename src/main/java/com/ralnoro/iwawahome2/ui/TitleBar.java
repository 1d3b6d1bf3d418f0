/*
 * Custom title bar that builds its own clickable row in code after inflation: a back icon, a bold
 * single-line title, and a divider and subtitle that stay hidden until setTitle1Text is called.
 * Tapping the row asks the OnBackClickListener first; when there is none or it returns true, the
 * bar opens the parent homepage through the hosting HomeBaseActivity2. setMode fills the title
 * from the mode_names array. The child views exist only after onFinishInflate, so the setters must
 * not run before inflation finishes.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;

/**
 * Use to display the title bar.
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

    /**
     * The constructor's context, which onClick casts to HomeBaseActivity2; in edit mode it stays
     * null.
     */
    public Context context;

    public LinearLayout container;
    public ImageView backIcon;
    public TextView titleView;
    public ImageView titleDivider;
    public TextView subtitleView;

    /**
     * Loaded from R.array.mode_names in the constructor; setMode indexes into it.
     */
    public String[] modeNames;

    public OnBackClickListener backClickListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;

        this.context = context;
        modeNames = context.getResources().getStringArray(R.array.mode_names);
    }

    @Override
    public void onClick(View v) {
        v.getId();
        // Only the row container has this listener. A listener returning false handles the tap
        // alone; a null listener, or one returning true, also leads to
        // openPageInNewTask("parent_homepage").
        if (v == container) {
            if (backClickListener == null || backClickListener.onBackClick()) {
                ((HomeBaseActivity2) context).openPageInNewTask("parent_homepage");
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) return;

        final Resources resources = getResources();
        final int titleGap = resources.getDimensionPixelSize(R.dimen.titlebar_view_divider);
        container = new LinearLayout(context);
        this.addView(container);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // These are RelativeLayout params, so the row is as wide as its children and fills the
        // bar's height.
        container.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.setBackgroundResource(R.drawable.mask_rectangle);
        {
            final int leftMargin = resources.getDimensionPixelSize(R.dimen.titlebar_view_left_margin);
            container.setPadding(leftMargin, 0, 0, 0);
        }
        container.setOnClickListener(this);
        container.setFocusable(false);

        backIcon = new ImageView(context);
        container.addView(backIcon);
        backIcon.setImageResource(R.drawable.ic_fanhui);

        titleView = new TextView(context);
        {
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setSingleLine();
        }
        container.addView(titleView);
        {
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // titleGap separates the title from the back icon on one side and the divider on the
            // other.
            lp.setMargins(titleGap, 0, titleGap, 0);
            titleView.setLayoutParams(lp);
            final Paint paint = titleView.getPaint();
            // Text size is set on the Paint in pixels from the dimension, with fake bold instead
            // of a bold typeface; the subtitle uses the same size and style.
            paint.setTextSize(resources.getDimension(R.dimen.titlebar_title_text_size));
            paint.setFakeBoldText(true);
            titleView.setTextColor(getResources().getColor(R.color.white));
        }

        titleDivider = new ImageView(context);
        container.addView(titleDivider);
        {
            // The cast works because addView into the LinearLayout has already given the divider
            // LinearLayout.LayoutParams. Above addView, getLayoutParams would return null.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleDivider.getLayoutParams();
            lp.setMargins(0, 0, titleGap, 0);
            titleDivider.setLayoutParams(lp);
        }
        titleDivider.setImageResource(R.drawable.ic_gexian);
        // The divider and subtitle start hidden; setTitle1Text shows both.
        titleDivider.setVisibility(View.GONE);

        subtitleView = new TextView(context);
        {
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView.setSingleLine();
        }
        container.addView(subtitleView);
        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(0, 0, titleGap, 0);
            subtitleView.setLayoutParams(lp);
            Paint paint = subtitleView.getPaint();
            paint.setTextSize(resources.getDimension(R.dimen.titlebar_title_text_size));
            paint.setFakeBoldText(true);
            subtitleView.setTextColor(getResources().getColor(R.color.white));
            subtitleView.setSingleLine(true);
            subtitleView.setMaxLines(1);
        }
        subtitleView.setVisibility(View.GONE);
    }

    /**
     * modeIndex must lie within mode_names, or the array access throws. From index 9 up the row's
     * click sound is turned off, and nothing here turns it back on.
     */
    public void setMode(final int modeIndex) {
        titleView.setText(modeNames[modeIndex]);
        if (modeIndex >= 9) {
            container.setSoundEffectsEnabled(false);
        }
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        backClickListener = listener;
    }

    /**
     * Set the title.
     */
    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    public void setTitleText(int titleId) {
        titleView.setText(titleId);
    }

    /**
     * Shows the divider and subtitle together with the new text; nothing in this class hides them
     * again.
     */
    public void setTitle1Text(String titleText) {
        subtitleView.setText(titleText);
        titleDivider.setVisibility(VISIBLE);
        subtitleView.setVisibility(VISIBLE);
    }

    public void setTitle1Text(int titleId) {
        subtitleView.setText(titleId);
        titleDivider.setVisibility(VISIBLE);
        subtitleView.setVisibility(VISIBLE);
    }

    /**
     * Return true to let the title bar also open the parent homepage, or false to handle the tap
     * alone.
     */
    public interface OnBackClickListener {
        boolean onBackClick();
    }
}
