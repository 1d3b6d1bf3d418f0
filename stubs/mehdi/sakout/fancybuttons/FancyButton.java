// Stand-in for FancyButtons (mehdi.sakout.fancybuttons, not served by the registries here): a button with a
// rounded border whose fill, pressed fill, border and text colours can be set.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {
    private int fill = 0;
    private int focusFill = 0x33000000;
    private int border = 0xFF808080;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        update();
    }

    @Override
    public void setBackgroundColor(int color) {
        fill = color;
        update();
    }

    public void setFocusBackgroundColor(int color) {
        focusFill = color;
        update();
    }

    public void setBorderColor(int color) {
        border = color;
        update();
    }

    private void update() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(focusFill));
        states.addState(new int[0], shape(fill));
        setBackground(states);
    }

    private GradientDrawable shape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(12 * getResources().getDisplayMetrics().density);
        shape.setColor(ColorStateList.valueOf(color));
        shape.setStroke((int) (2 * getResources().getDisplayMetrics().density), border);
        return shape;
    }
}
