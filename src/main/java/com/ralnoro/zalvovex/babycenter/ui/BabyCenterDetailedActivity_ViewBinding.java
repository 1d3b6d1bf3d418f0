/*
 * Binds the views of a BabyCenterDetailedActivity layout to the activity's fields and routes
 * clicks on the back button to its onClick. Every lookup is a required one, so the constructor
 * fails if any of the four ids is missing from the root view. unbind reverses the binding and may
 * run only once.
 */
package com.ralnoro.zalvovex.babycenter.ui;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoro.zalvovex.iwawahome.R;

public class BabyCenterDetailedActivity_ViewBinding implements Unbinder {
  private BabyCenterDetailedActivity target;

  private View btnDetailedBackView;

  public BabyCenterDetailedActivity_ViewBinding(BabyCenterDetailedActivity target) {
    // Uses the window's decor view as the root, so the lookups search the whole activity layout.
    // The content view must already be set at this point.
    this(target, target.getWindow().getDecorView());
  }

  public BabyCenterDetailedActivity_ViewBinding(final BabyCenterDetailedActivity target,
      View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_game_detailed, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_game_detailed_back, "field 'mBtnDetailedBack' and method 'onClick'");
    target.mBtnDetailedBack = Utils.castView(view, R.id.btn_game_detailed_back, "field 'mBtnDetailedBack'", TextView.class);
    // Kept in its own field so that unbind can still detach the listener after it clears the
    // activity's field.
    btnDetailedBackView = view;
    // The debouncing listener filters out repeated clicks in quick succession before it calls
    // target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mIvBabycenter = Utils.findRequiredViewAsType(source, R.id.iv_babycenter, "field 'mIvBabycenter'", ImageView.class);
    target.mRlDetailed = Utils.findRequiredViewAsType(source, R.id.rl_detailed, "field 'mRlDetailed'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BabyCenterDetailedActivity target = this.target;
    // A null target marks a finished unbind, so a second call throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBtnDetailedBack = null;
    target.mIvBabycenter = null;
    target.mRlDetailed = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    btnDetailedBackView.setOnClickListener(null);
    btnDetailedBackView = null;
  }
}
