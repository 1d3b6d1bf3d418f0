/*
 * Binds the views of a BabyCenterActivity layout to the activity's fields and sends clicks on six
 * views to its single onClick method. The constructor looks up each id under a root view and casts
 * it where the field has a narrower type. It keeps its own reference to every clickable view so
 * that unbind can detach the listeners later. unbind clears the target first, so a second call
 * throws IllegalStateException instead of touching views that are already released.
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

import com.ralnoro.zalvovex.babycenter.library.animation.FrameAnimationView;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.ui.NumberLoginLayout;

public class BabyCenterActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled in. Null after unbind, which marks the bindings as cleared.
   */
  private BabyCenterActivity target;

  /**
   * The clickable views are held here only so unbind can remove their listeners. Home and category
   * also go into target fields, but those are nulled before the listeners are detached.
   */
  private View viewGameHome;

  private View viewGameCategory;

  private View viewGameBack;

  private View viewGameAllApp;

  private View viewGameVip;

  private View viewGameCategoryLayout;

  /**
   * Searches from the window's decor view, so it must run after setContentView. Otherwise each
   * required lookup throws because the ids are absent.
   */
  public BabyCenterActivity_ViewBinding(BabyCenterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BabyCenterActivity_ViewBinding(final BabyCenterActivity target, View source) {
    this.target = target;

    View view;
    // The description string only feeds the exception message when the id is missing or has the
    // wrong view type.
    view = Utils.findRequiredView(source, R.id.iv_game_home, "field 'mBtnGameHome' and method 'onClick'");
    target.mBtnGameHome = Utils.castView(view, R.id.iv_game_home, "field 'mBtnGameHome'", TextView.class);
    viewGameHome = view;
    // DebouncingOnClickListener drops further clicks that arrive before the first one has been
    // handled, so a double tap triggers onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_game_category, "field 'mBtnGameHomeCategory' and method 'onClick'");
    target.mBtnGameHomeCategory = Utils.castView(view, R.id.iv_game_category, "field 'mBtnGameHomeCategory'", TextView.class);
    viewGameCategory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views bound without a listener need no saved reference, because unbind only has to null the
    // field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressContainer = Utils.findRequiredView(source, R.id.progress_container, "field 'mProgressContainer'");
    target.mRlType = Utils.findRequiredViewAsType(source, R.id.rl_type, "field 'mRlType'", RelativeLayout.class);
    target.mFlTypeHome = Utils.findRequiredViewAsType(source, R.id.fl_type_home, "field 'mFlTypeHome'", RelativeLayout.class);
    target.mFlTypeCategory = Utils.findRequiredViewAsType(source, R.id.fl_type_category, "field 'mFlTypeCategory'", RelativeLayout.class);
    target.mRlnavigation = Utils.findRequiredViewAsType(source, R.id.rl_navigation, "field 'mRlnavigation'", RelativeLayout.class);
    target.mIvBabycenter = Utils.findRequiredViewAsType(source, R.id.iv_babycenter, "field 'mIvBabycenter'", ImageView.class);
    target.mFrameAnimationView = Utils.findRequiredViewAsType(source, R.id.frame_animation, "field 'mFrameAnimationView'", FrameAnimationView.class);
    target.mNumberLoginLayout = Utils.findRequiredViewAsType(source, R.id.numberlogin_layout, "field 'mNumberLoginLayout'", NumberLoginLayout.class);
    // These four views only forward clicks; the activity has no field for them.
    view = Utils.findRequiredView(source, R.id.iv_game_back, "method 'onClick'");
    viewGameBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_game_all_app, "method 'onClick'");
    viewGameAllApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_game_vip, "method 'onClick'");
    viewGameVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_game_category, "method 'onClick'");
    viewGameCategoryLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local and then cleared before any field is touched, so a repeated
    // unbind fails fast.
    BabyCenterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnGameHome = null;
    target.mBtnGameHomeCategory = null;
    target.mRecyclerView = null;
    target.mProgressContainer = null;
    target.mRlType = null;
    target.mFlTypeHome = null;
    target.mFlTypeCategory = null;
    target.mRlnavigation = null;
    target.mIvBabycenter = null;
    target.mFrameAnimationView = null;
    target.mNumberLoginLayout = null;

    // Detaching each listener drops the anonymous listener, which captures the activity through
    // the final target parameter.
    viewGameHome.setOnClickListener(null);
    viewGameHome = null;
    viewGameCategory.setOnClickListener(null);
    viewGameCategory = null;
    viewGameBack.setOnClickListener(null);
    viewGameBack = null;
    viewGameAllApp.setOnClickListener(null);
    viewGameAllApp = null;
    viewGameVip.setOnClickListener(null);
    viewGameVip = null;
    viewGameCategoryLayout.setOnClickListener(null);
    viewGameCategoryLayout = null;
  }
}
