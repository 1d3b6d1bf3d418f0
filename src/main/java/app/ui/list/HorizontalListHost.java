/*
 * Lets the collected target, a horizontal list view, run code on its next animation frame.
 */
package app.ui.list;

import app.util.TypeCollector;

import it.sephiroth.android.library.widget.AbsHListView;

public final class HorizontalListHost extends TypeCollector {
    /**
     * Throws ClassCastException if target is not an AbsHListView.
     */
    public final void postFrame(Runnable runnable) {
        ((AbsHListView) this.target).postOnAnimation(runnable);
    }
}
