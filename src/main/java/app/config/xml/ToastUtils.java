package app.config.xml;

import android.app.Application;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ralnoro.iwawahome2.R;

/**
 * A helper function wrapping the Toast widget
 * and make it pretty.
 */
public final class ToastUtils {
    public static final int TOAST_TEXT_SIZE = 16; // sp
    public static final Typeface FONT_CONDENSED =
        Typeface.create("sans-serif-condensed", Typeface.NORMAL);

    public static final boolean cancelPrevious = true;
    public static Toast lastToast = null;

    /**
     *  Does the normal toast construction
     *  - sets the text
     *  - uses our custom font
     */
    @CheckResult
    public static Toast makeToast(
            @NonNull Application app,
            @NonNull CharSequence text,
            int gravity,
            int colorId) {
        int bgColor = ContextCompat.getColor(app, colorId);
        int textColor = ContextCompat.getColor(app, R.color.defaultTextColor);
        Toast toast = Toast.makeText(app, "", Toast.LENGTH_LONG);

        LayoutInflater inflater = (LayoutInflater)app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_layout,null);


        ImageView imageView = layout.findViewById(R.id.toast_icon);
        TextView textView = layout.findViewById(R.id.toast_text);

        Drawable drawable = app.getResources().getDrawable(R.drawable.toast_frame);
        // The cast requires toast_frame to be a nine-patch; any other drawable type throws
        // ClassCastException here.
        NinePatchDrawable background = (NinePatchDrawable) drawable;
        // SRC_IN keeps the frame's alpha shape and replaces its colour with bgColor.
        background.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        layout.setBackground(background);

        // Only a gravity of exactly TOP gets the timer icon; TOP combined with horizontal flags is
        // a different value and gets the info icon.
        if (Gravity.TOP == gravity){
            imageView.setImageResource(R.drawable.timer);
        }else {
            imageView.setImageResource(R.drawable.ic_info_outline_white_24dp);
        }
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTypeface(FONT_CONDENSED);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TOAST_TEXT_SIZE);
        toast.setGravity(gravity, 0, 0);
        toast.setView(layout);
        // While cancelPrevious is true the earlier toast is cancelled
        // and lastToast is updated.
        if (cancelPrevious) {
            if (lastToast != null) {
                lastToast.cancel();
            }
            lastToast = toast;
        }
        // The toast is returned unshown, so the caller must call show().
        return toast;
    }

    /** A plain system toast of a string resource. */
    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
