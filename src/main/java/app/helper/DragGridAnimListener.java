/*
 * Mirrors an animation's running state into the grid's animationFinished flag: false when the
 * animation starts and true when it ends, so whoever reads the flag knows whether one is still
 * playing.
 */
package app.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.ralnoro.iwawahome2.draggridview.DragGridView;

public final class DragGridAnimListener extends AnimatorListenerAdapter {

	public final DragGridView grid;
	 
	public DragGridAnimListener(DragGridView grid) {
		this.grid = grid;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		this.grid.animationFinished = true;
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
		this.grid.animationFinished = false;
	}
}
