// Stand-in for MaterialShowcaseView's ShowcaseTooltip (the library is not served by the registries here):
// holds the tooltip's text (simple HTML), text colour and corner radius for the showcase overlay.
package uk.co.deanwild.materialshowcaseview;

import android.content.Context;
import android.graphics.Color;

public class ShowcaseTooltip {
    final Context context;
    String text = "";
    int textColor = Color.BLACK;
    int corner = 0;

    private ShowcaseTooltip(Context context) {
        this.context = context;
    }

    public static ShowcaseTooltip build(Context context) {
        return new ShowcaseTooltip(context);
    }

    public ShowcaseTooltip corner(int corner) {
        this.corner = corner;
        return this;
    }

    public ShowcaseTooltip textColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ShowcaseTooltip text(String text) {
        this.text = text;
        return this;
    }
}
