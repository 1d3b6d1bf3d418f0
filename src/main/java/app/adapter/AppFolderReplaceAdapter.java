/*
 * Shows folder icons for a folder replacement list as RecyclerView rows, each drawn as a
 * StateListDrawable that glows in the pressed state. There is no constructor, so context, folders,
 * iconCache and defaultIcon must be assigned before the first bind; onBindViewHolder and
 * ReplaceGlowIcon dereference them. Binding checks the LRU cache by icon URL, otherwise tries up
 * to three decodes and wraps the result in a ReplaceGlowIcon. The icon is cached only if it
 * produced a drawable, and defaultIcon is shown when nothing works. Taps report the holder's
 * position to onItemClickListener, and long presses are consumed.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.LruCache;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.helper.AppListHelper;
import app.util2.AppUtils;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.FolderInfo;
import com.ralnoro.iwawahome2.ui.widget.ReplaceItemClickListener;

import java.util.List;

/**
 * 文件夹替换列表的Adapter
 */
public final class AppFolderReplaceAdapter extends RecyclerView.Adapter {

  public Context context;

  public List<FolderInfo> folders ;
  public ReplaceItemClickListener onItemClickListener;

  /**
   * Prefix joined directly to the icon URL with no separator. When it is null, both prefixed
   * lookups are skipped.
   */
  public String frameImagePath = null;

  /**
   * Its limit is read in bytes because sizeOf returns byte counts.
   */
  public ReplaceBitmapCache iconCache;
  public ReplaceGlowIcon defaultIcon;


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.list_app_folder_replace_item, parent, false);
    return new ReplaceViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Bitmap bitmap = null;

    ReplaceViewHolder viewHolder = ((ReplaceViewHolder) holder);
    // 加载图片

    String imageUrl = folders.get(position).getAppIconUrl();
    ReplaceGlowIcon cachedIcon = iconCache.get(folders.get(position).getAppIconUrl());
    if (cachedIcon == null) {
      // Lookup order with a prefix is: decodeFile on prefix plus URL, then loadScaledBitmap on the
      // same path, then loadScaledBitmap on "/" plus the URL. Each later step runs only when the
      // previous one returned null.
      if (frameImagePath != null) {
        bitmap = app.config.xml.AppUtils.getInstance().decodeFile(frameImagePath + imageUrl);
        if (bitmap == null) {
          bitmap = AppUtils.loadScaledBitmap(
              frameImagePath + imageUrl);
          if (bitmap == null) {
            bitmap = AppUtils.loadScaledBitmap("/" + imageUrl);
          }
        }
      } else {
        bitmap = AppUtils.loadScaledBitmap("/" + imageUrl);
      }
    }

    StateListDrawable newDrawable =
        cachedIcon != null ? cachedIcon.createDrawable(context) : null;
    // A cache hit with bitmaps skips this block. Only icons that produced a drawable are stored,
    // so failed ones are retried on the next bind.
    if (newDrawable == null && bitmap != null) {
      ReplaceGlowIcon icon = new ReplaceGlowIcon(bitmap);
      newDrawable = icon.createDrawable(context);
      if (newDrawable != null) {
        iconCache.put(folders.get(position).getAppIconUrl(), icon);
      }
    }
    if (newDrawable == null) {
      // Reached when the cache, every decode and the wrap have all failed to give a drawable.
      newDrawable = defaultIcon.createDrawable(context);
    }
    viewHolder.iconView.setImageDrawable(newDrawable);
  }

  @Override
  public int getItemCount() {
    return folders.size();
  }

  public final class ReplaceViewHolder extends RecyclerView.ViewHolder {

    // 图标控件
    public final ImageView iconView;

    // 列表项的构造方法，目的是给子控件设置一些点击事件
    public ReplaceViewHolder(View item) {
      super(item);
      this.iconView = item.findViewById(R.id.iv_icon);

      item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getOuter().onItemClickListener != null) {
            // The position is read at tap time, so it reflects list changes made after binding.
            getOuter().onItemClickListener.onItemClick(getPosition());
          }
        }
      });

      //longClickListener
      item.setOnLongClickListener(new ReplaceLongClickListener());
    }

    final AppFolderReplaceAdapter getOuter() {
      return AppFolderReplaceAdapter.this;
    }

    /** 消费长按事件 */
    public final class ReplaceLongClickListener implements View.OnLongClickListener {

      @Override
      public boolean onLongClick(View v) {
        // Consumes the long press so it does not fall through to a click on release.
        return true;
      }
    }
  }

  /**
   * 普通状态和按下状态（带发光边框）的图标
   */
  public final class ReplaceGlowIcon {

    public Bitmap normalBitmap;
    public Bitmap pressedBitmap;

    public ReplaceGlowIcon(Bitmap bitmap) {
      // Reads the outer adapter's context, so that field must be set before any icon is built. The
      // margin is added on each side of the source bitmap.
      int margin = context.getResources().getDimensionPixelSize(R.dimen.icon_glow_margin);
      if (bitmap == null) {
        return;
      }
      try {
        normalBitmap = Bitmap.createBitmap(
            bitmap.getWidth() + margin * 2, bitmap.getHeight() + margin * 2,
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(normalBitmap);
        canvas.drawBitmap(bitmap, margin, margin, null);
        // An exception here is ignored and can leave pressedBitmap null while normalBitmap is set.
        // createDrawable then returns null.
        pressedBitmap = AppListHelper.addGlowBorder(bitmap, margin);
      } catch (Exception ignore) {
      }
    }

    public final StateListDrawable createDrawable(Context context) {
      if (normalBitmap == null || pressedBitmap == null) {
        return null;
      }
      StateListDrawable drawable = new StateListDrawable();
      // Order matters: StateListDrawable picks the first matching entry and WILD_CARD matches
      // everything, so the pressed entry goes first.
      drawable.addState(new int[] {android.R.attr.state_pressed},
          new BitmapDrawable(context.getResources(), pressedBitmap));
      drawable.addState(StateSet.WILD_CARD,
          new BitmapDrawable(context.getResources(), normalBitmap));
      return drawable;
    }
  }

  public final class ReplaceBitmapCache extends LruCache<String, ReplaceGlowIcon> {

    /**
     * @param maxSize for caches that do not override {@link #sizeOf}, this is
     *                the maximum number of entries in the cache. For all other caches,
     *                this is the maximum sum of the sizes of the entries in this cache.
     */
    public ReplaceBitmapCache(int maxSize) {
      super(maxSize);
    }

    @Override
    public final int sizeOf(String key, ReplaceGlowIcon value) {
      int iconSize = 0;
      if (value.normalBitmap != null) {
        iconSize += value.normalBitmap.getByteCount();
      }
      if (value.pressedBitmap != null) {
        iconSize += value.pressedBitmap.getByteCount();
      }
      return iconSize;
    }
  }


}
