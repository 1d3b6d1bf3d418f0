package app.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.ralnoro.iwawahome2.draggridview.FolderDragGridView;

/**
 * Marks the desktop editor busy while the folder grid slides its items after a reorder, so that no
 * new drag starts in the middle of it.
 */
public final class FolderAnimatorListener extends AnimatorListenerAdapter {

    public final FolderDragGridView grid;

    public FolderAnimatorListener(FolderDragGridView grid) {
        this.grid = grid;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        grid.activity.isAnimating = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        grid.activity.isAnimating = true;
    }
}
