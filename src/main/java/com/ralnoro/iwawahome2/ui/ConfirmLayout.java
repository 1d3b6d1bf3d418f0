/*
 * Shows a confirmation overlay that holds a message and OK and cancel buttons inside an inner box.
 * show() makes it visible, and OK, cancel or a tap outside the box hide it again with INVISIBLE.
 * OK first notifies the OnConfirmListener, if one is set. The child views are found in
 * onFinishInflate, so the setters that touch them work only after inflation.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.AppUtils;

import com.ralnoro.zalvovex.iwawahome.R;

public class ConfirmLayout extends RelativeLayout implements View.OnClickListener
{
    public TextView messageText;
    public ImageView cancelButton;
    public ImageView okButton;
    public View dividerView;
    public RelativeLayout confirmContainer;
    public OnConfirmListener confirmListener;

    public ConfirmLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        // Only ACTION_DOWN is tested, so moves and ups are passed on as usual.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            final View confirmContainer = this.confirmContainer;
            final int[] location = new int[2];
            confirmContainer.getLocationOnScreen(location);
            final float rawX = motionEvent.getRawX();
            final float rawY = motionEvent.getRawY();
            // A touch outside the confirm box hides this layout
            if (rawX < location[0] || rawX > location[0] + confirmContainer.getWidth() || rawY < location[1] || rawY > location[1] + confirmContainer.getHeight()) {
                // A touch outside is always consumed. If AppUtils.isDoubleClick reports true, the
                // touch is consumed without hiding, so views below never receive it either way.
                if (AppUtils.isDoubleClick()) {
                    return true;
                }
                this.setVisibility(View.INVISIBLE);
                return true;
            }
            return super.dispatchTouchEvent(motionEvent);
        }
        else {
            return super.dispatchTouchEvent(motionEvent);
        }
    }

    public ImageView getCancelButton() {
        return this.cancelButton;
    }

    public ImageView getOkButton() {
        return this.okButton;
    }

    @Override
    public final void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.btn_cancel) {
            this.setVisibility(View.INVISIBLE);
        }
        else if (id == R.id.btn_ok) {
            // With no listener set, OK only hides the overlay.
            if (this.confirmListener != null) {
                this.confirmListener.onConfirm();
            }
            this.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the lookups are skipped, so all child fields stay null there.
        if (this.isInEditMode()) {
            return;
        }
        this.confirmContainer = (RelativeLayout)this.findViewById(R.id.lr_confirm_layout);
        this.messageText = this.findViewById(R.id.confirm_text);
        this.cancelButton = this.findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener((View.OnClickListener)this);
        this.okButton = this.findViewById(R.id.btn_ok);
        this.okButton.setOnClickListener((View.OnClickListener)this);
        // findViewById returns null when the layout has no vi_divider, which is why
        // setButtonVisibility checks it.
        this.dividerView = this.findViewById(R.id.vi_divider);
    }

    /**
     * Both buttons are dereferenced, so this must run after onFinishInflate has found them.
     */
    public void setChildrenSoundEffectsEnabled(final boolean b) {
        this.okButton.setSoundEffectsEnabled(b);
        this.cancelButton.setSoundEffectsEnabled(b);
    }

    public void setMessage(final int text) {
        this.messageText.setText(text);
    }

    public void setOnConfirmListener(final OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setMessage(final String text) {
        this.messageText.setText((CharSequence)text);
    }

    /** Shows or hides the two buttons; the divider between them shows only with both. */
    public void setButtonVisibility(final boolean showOk, final boolean showCancel) {
        this.okButton.setVisibility(showOk ? View.VISIBLE : View.GONE);
        this.cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        if (this.dividerView != null) {
            this.dividerView.setVisibility(showOk && showCancel ? View.VISIBLE : View.GONE);
        }
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public interface OnConfirmListener
    {
        void onConfirm();
    }
}
