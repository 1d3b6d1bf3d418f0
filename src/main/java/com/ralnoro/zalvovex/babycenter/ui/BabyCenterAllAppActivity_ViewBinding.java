/*
 * Binds the views of the all-apps layout to BabyCenterAllAppActivity's fields and routes
 * back-button clicks to onViewClicked. The constructor finds each id under a root view and keeps
 * the back button so its listener can be removed later. unbind nulls the fields, detaches that
 * listener and throws if called twice.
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

public class BabyCenterAllAppActivity_ViewBinding implements Unbinder {
  private BabyCenterAllAppActivity target;

  private View viewGameAllAppBack;

  public BabyCenterAllAppActivity_ViewBinding(BabyCenterAllAppActivity target) {
    // The decor view is the search root, so this must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public BabyCenterAllAppActivity_ViewBinding(final BabyCenterAllAppActivity target, View source) {
    this.target = target;

    View view;
    // Missing ids or wrong view types throw, with the description string in the message.
    view = Utils.findRequiredView(source, R.id.iv_game_all_app_back, "field 'ivGameAllAppBack' and method 'onViewClicked'");
    target.ivGameAllAppBack = Utils.castView(view, R.id.iv_game_all_app_back, "field 'ivGameAllAppBack'", TextView.class);
    viewGameAllAppBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These four fields take no listener, so no separate view reference is kept.
    target.rvGameAllApp = Utils.findRequiredViewAsType(source, R.id.rv_game_all_app, "field 'rvGameAllApp'", RecyclerView.class);
    target.llGameCategory = Utils.findRequiredViewAsType(source, R.id.ll_game_category, "field 'llGameCategory'", RelativeLayout.class);
    target.mProgressContainer = Utils.findRequiredView(source, R.id.progress_container, "field 'mProgressContainer'");
    target.mIvBabycenter = Utils.findRequiredViewAsType(source, R.id.iv_babycenter, "field 'mIvBabycenter'", ImageView.class);
  }

  @Override
  public void unbind() {
    BabyCenterAllAppActivity target = this.target;
    // The target is cleared before the fields, which makes a second unbind throw
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGameAllAppBack = null;
    target.rvGameAllApp = null;
    target.llGameCategory = null;
    target.mProgressContainer = null;
    target.mIvBabycenter = null;

    // Removing the listener releases the activity, which the anonymous listener captures.
    viewGameAllAppBack.setOnClickListener(null);
    viewGameAllAppBack = null;
  }
}
