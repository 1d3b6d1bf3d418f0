// Stand-in for MaterialShowcaseView's showcase target (the library is not served by the registries here).
package uk.co.deanwild.materialshowcaseview.target;

import android.graphics.Rect;

public interface Target {
    Rect getBounds();
}
