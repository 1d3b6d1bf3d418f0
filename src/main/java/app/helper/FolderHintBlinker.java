/*
 * Second step of the drop-into-folder sequence: fades the cell stored in adapter.folderView from
 * opaque to clear in 200 ms, played three times (repeat count 2), then posts the adapter's merge
 * runnable 500 ms after the blink starts.
 */
package app.helper;

import android.view.animation.AlphaAnimation;

/** Blinks the hovered item, then schedules the merge into a folder. */
public final class FolderHintBlinker implements Runnable {

    public final KidDesktopAdapter adapter;


    public FolderHintBlinker(KidDesktopAdapter adapter) {
        this.adapter = adapter;

    }

    @Override
    public void run() {
        final KidDesktopAdapter adapter = this.adapter;
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        animation.setRepeatCount(2);
        adapter.folderView.startAnimation(animation);
        adapter.handler.postDelayed(adapter.mergeRunnable, 500);
    }
}
