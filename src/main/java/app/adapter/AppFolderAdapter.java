/*
 * Binds a list of FolderInfo entries to RecyclerView rows that show each folder's name and an icon
 * that glows while pressed. For each row, onBindViewHolder first looks up a GlowIcon in an LRU
 * cache keyed by the icon URL. On a miss it decodes a bitmap, first under frameImagePath when that
 * is set and then from "/" plus the URL, wraps it in a GlowIcon, and caches it only if it produced
 * a drawable. When nothing loads, the default folder icon built in the constructor is shown. Row
 * taps go to onItemClickListener with the adapter position, and long presses are consumed.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.LruCache;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helper.AppListHelper;
import app.util2.AppUtils;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.FolderInfo;

import java.util.List;

public final class AppFolderAdapter extends RecyclerView.Adapter {

  public final Context context;

  public final List<FolderInfo> folders;
  public ItemClickListener onItemClickListener;

  public final BitmapCache iconCache;
  /**
   * Built once from the bundled folder drawable and used whenever a row's own icon cannot be
   * loaded or wrapped.
   */
  public final GlowIcon defaultIcon;
  /**
   * Directory prefix joined directly to each icon URL with no separator added. When it is null,
   * the prefixed lookup is skipped and loading goes straight to "/" plus the URL.
   */
  public String frameImagePath = null;

  public AppFolderAdapter(Context context, List<FolderInfo> folders) {
    this.context = context;
    this.folders = folders;
    Bitmap bt = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_et_wenjianjia);
    this.defaultIcon = new GlowIcon(bt);
    // The limit is in bytes because BitmapCache.sizeOf returns byte counts: 6 * 1024 * 1024 =
    // 6291456 bytes.
    this.iconCache = new BitmapCache(6 * 1024 * 1024);
  }

  //初始化列表布局
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_app_folder_item, parent, false);
    return new AppViewHolder(view);
  }

  //设置列表中每一项显示的数据
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Bitmap bitmap = null;
    AppViewHolder viewHolder = ((AppViewHolder) holder);
    viewHolder.nameView.setText(folders.get(position).getAppName());
    // 加载图片

    String imageUrl = folders.get(position).getAppIconUrl();
    // A hit skips all decoding. The cached bitmaps are reused, but a fresh StateListDrawable is
    // still built on every bind.
    GlowIcon cachedIcon = iconCache.get(folders.get(position).getAppIconUrl());
    if (cachedIcon == null) {
      if (frameImagePath != null) {
        bitmap = app.config.xml.AppUtils.getInstance()
            .decodeFile(frameImagePath + imageUrl);
        if (bitmap == null) {
          bitmap = AppUtils.loadScaledBitmap(

              "/" + imageUrl);
        }
      } else {
        bitmap = AppUtils.loadScaledBitmap(

            "/" + imageUrl);
      }
    }
    StateListDrawable newDrawable =
        cachedIcon != null ? cachedIcon.createDrawable(context) : null;
    // Only icons that yield a drawable are cached, so an icon whose glow failed is decoded again
    // on the next bind instead of being stored empty.
    if (newDrawable == null && bitmap != null) {
      GlowIcon icon = new GlowIcon(bitmap);
      newDrawable = icon.createDrawable(context);
      if (newDrawable != null) {
        iconCache.put(folders.get(position).getAppIconUrl(), icon);
      }
    }
    // Covers a miss on every path. If the default icon itself has no bitmaps, createDrawable
    // returns null and the ImageView is cleared.
    if (newDrawable == null) {
      newDrawable = defaultIcon.createDrawable(context);
    }
    viewHolder.iconView.setImageDrawable(newDrawable);
  }


  /**
   * 获取列表的总项数
   */
  @Override
  public int getItemCount() {
    return folders.size();
  }

  public final class AppViewHolder extends RecyclerView.ViewHolder {

    // 图标控件
    public final ImageView iconView;
    // 名称的显示控件
    public final TextView nameView;

    // 列表项的构造方法，目的是给子控件设置一些点击事件
    public AppViewHolder(View item) {
      super(item);
      this.nameView = item.findViewById(R.id.tv_app_name);
      this.iconView = item.findViewById(R.id.iv_icon);

      item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getOuter().onItemClickListener != null) {
            // The position is read when the tap happens, not captured at bind time, so the index
            // follows later list changes.
            getOuter().onItemClickListener.onItemClick(getPosition());
          }
        }
      });

      //longClickListener
      item.setOnLongClickListener(new ConsumeLongClickListener());
    }

    final AppFolderAdapter getOuter() {
      return AppFolderAdapter.this;
    }
    /** 消费长按事件 */
    public final class ConsumeLongClickListener implements View.OnLongClickListener {

      @Override
      public boolean onLongClick(View v) {
        // Returning true marks the long press as handled, so no click is dispatched when the
        // finger lifts.
        return true;
      }
    }
  }

  public final class BitmapCache extends LruCache<String, GlowIcon> {

    /**
     * @param maxSize for caches that do not override {@link #sizeOf}, this is
     *                the maximum number of entries in the cache. For all other caches,
     *                this is the maximum sum of the sizes of the entries in this cache.
     */
    public BitmapCache(int maxSize) {
      super(maxSize);
    }

    @Override
    public final int sizeOf(String key, GlowIcon value) {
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

  /** 普通状态和按下状态（带发光边框）的图标 */
  public final class GlowIcon {

    public Bitmap normalBitmap;
    public Bitmap pressedBitmap;

    public GlowIcon(Bitmap bitmap) {
      int margin = context.getResources().getDimensionPixelSize(R.dimen.icon_glow_margin);
      // A null source leaves both bitmaps null, which makes createDrawable return null.
      if (bitmap == null) { return; }
      try {
        normalBitmap = Bitmap.createBitmap(
            bitmap.getWidth() + margin * 2, bitmap.getHeight() + margin * 2,
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(normalBitmap);
        canvas.drawBitmap(bitmap, margin, margin, null);
        // Any exception here is swallowed. In that case normalBitmap may be set while
        // pressedBitmap stays null, and createDrawable then rejects the icon.
        pressedBitmap = AppListHelper.addGlowBorder(bitmap, margin);
      } catch (Exception ignore) {
      }
    }

    public final StateListDrawable createDrawable(Context context) {
      if (normalBitmap == null || pressedBitmap == null) { return null; }
      StateListDrawable drawable = new StateListDrawable();
      // The pressed state must be added before WILD_CARD, because StateListDrawable uses the first
      // matching entry and WILD_CARD matches every state.
      drawable.addState(new int[]{android.R.attr.state_pressed},
          new BitmapDrawable(context.getResources(), pressedBitmap));
      drawable.addState(StateSet.WILD_CARD,
          new BitmapDrawable(context.getResources(), normalBitmap));
      return drawable;
    }
  }
}
