/*
 * Backs a grid of a kid's apps in KidAllAppsActivity, binding each KidHomeAppInfo to a recycled
 * cell with an icon, a name and top padding. Each bind installs a touch listener tracking which
 * cell is held and a click listener that builds and starts a launch intent. When folderFrame is
 * set, it also installs a long-click listener that opens the activity's folder panel with an
 * AppFolderAdapter listing the desktop and folders. Folder moves and failed launches call back
 * into the activity to rebuild its app list, reassign it to this adapter's apps and refresh. The
 * listeners read and write the activity's fields directly, so they share that state.
 */
package app.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.helper.AppListHelper;
import app.util2.AppUtils;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.FolderInfo;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.ui.KidAllAppsActivity;
import com.ralnoro.iwawahome2.ui.widget.AppFolderLayout;
import com.ralnoro.iwawahome2.ui.widget.MoveToFolderClickListener;

import java.util.ArrayList;
import java.util.Locale;

public final class KidAppsAdapter extends BaseAdapter {

  public final KidAllAppsActivity activity;
  public final LayoutInflater inflater;
  /*所有app的列表*/
  public ArrayList apps;
  /**
   * Shared by all cells: true from the first icon pressed until that same icon is released or
   * cancelled.
   */
  public boolean isPressing = false;
  public int selectedPosition; //记录按下的图标位置即实际isPressing = true的时候才会对selectedPosition赋值

  public final Kid kid;
  public final String folderFrame;
  /**
   * Passed to AppListHelper.loadIconBitmap on each bind as the default icon path.
   */
  public final String defaultIconPath = "/frame/skin_default/ic_app_default.png";

  /**
   * Not assigned in this class. Whatever value it holds, possibly null, is passed to
   * loadIconBitmap on each bind.
   */
  public String skinDir;

  public KidAppsAdapter(ArrayList apps, KidAllAppsActivity activity, Kid kid,
                        String folderFrame) {
    this.apps = apps;
    this.activity = activity;
    this.kid = kid;
    this.folderFrame = folderFrame;
    this.inflater = LayoutInflater.from(activity);
    // 设置默认文件夹的图标和点亮效果
    Bitmap folderNormal = BitmapFactory.decodeResource(activity.getResources(),
        R.drawable.ic_et_wenjianjia);
    final int FOLDER_ICON_MARGIN = 8;
    if (folderNormal != null) {
      Bitmap glowFolder = Bitmap.createBitmap(
          folderNormal.getWidth() + FOLDER_ICON_MARGIN * 2,
          folderNormal.getHeight() + FOLDER_ICON_MARGIN * 2,
          Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(glowFolder);
      canvas.drawBitmap(folderNormal, FOLDER_ICON_MARGIN, FOLDER_ICON_MARGIN, null);
      AppListHelper.addGlowBorder(folderNormal, FOLDER_ICON_MARGIN);
    }
    new KidAppsCache(6 * 1024 * 1024);
  }


  public int getCount() {
    return apps.size();
  }

  public Object getItem(int position) {
    return apps.get(position);
  }

  public long getItemId(final int position) {
    return position;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
    KidHomeAppInfo item = (KidHomeAppInfo) apps.get(position);
    AppItemHolder holder;
    // Child views are looked up once per inflated view and stored in its tag, so later binds on a
    // recycled view reuse them.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.all_gridview_app_item, null);
      holder = new AppItemHolder();
      holder.layout = convertView.findViewById(R.id.ibtn_layout);
      holder.icon = convertView.findViewById(R.id.ibtn_app);
      holder.icon.setSoundEffectsEnabled(false);
      holder.name = convertView.findViewById(R.id.tv_app_name);

      convertView.setTag(holder);
    } else {
      holder = (AppItemHolder) convertView.getTag();
    }
    // Set again on every bind because the listener captures this bind's position, and the view may
    // have been recycled from another row.
    holder.icon.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          // Only an ACTION_DOWN while nothing is held records its position. Pressing a second icon
          // meanwhile leaves selectedPosition on the first.
          if (!isPressing) {
            isPressing = true;
            selectedPosition = position;
          }
        }

        if (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_CANCEL) {
          // A release or cancel clears the flag only for the icon that set it, so lifting from a
          // different icon keeps isPressing true.
          if (selectedPosition == position) {
            isPressing = false;
          }

        }
        // Returning false lets the view's own click and long-click handling still run.
        return false;

      }
    });
    // 长按打开文件夹选择面板
    if (folderFrame != null) {
      // Replaced on each bind while folderFrame is set. After a move, it rebuilds the activity's
      // folder app list, points this adapter at it, refreshes and hides the panel.
      activity.itemListener = new FolderActionListener() {
        @Override
        public void onFolderChanged(int folderPosition) {
          activity.appList = activity.buildFolderAppList();
          activity.adapter.apps = activity.appList;
          activity.adapter.notifyDataSetChanged();
          activity.folderNameLayout.hidePanel();
        }
      };

      holder.icon.setOnLongClickListener(new View.OnLongClickListener() {

        public boolean onLongClick(View v) {
          activity.folderNameLayout.setVisibility(View.VISIBLE);
          AppFolderLayout layout = activity.folderNameLayout;
          FolderActionListener listener = activity.itemListener;
          // folderIndex and the listener are read when the long press happens, not when the cell
          // was bound.
          int folderIndex = activity.folderIndex;
          // The panel is reset to list mode each time: busy cleared, list shown, delete area
          // hidden, and the container resized to folderWidth by the list_app_folder_height
          // dimension and centered.
          layout.busy = false;
          layout.listContainer.setVisibility(View.VISIBLE);
          layout.deleteLayout.setVisibility(View.GONE);
          Context context = layout.context;
          layout.itemHeight = context.getResources().getDimensionPixelSize(R.dimen.list_app_folder_height);
          RelativeLayout.LayoutParams params =
              new RelativeLayout.LayoutParams(layout.folderWidth, layout.itemHeight);
          params.addRule(RelativeLayout.CENTER_IN_PARENT);
          layout.listContainer.setLayoutParams(params);
          LinearLayoutManager manager = new LinearLayoutManager(context);
          layout.folderList.setLayoutManager(manager);
          // 第一项为桌面，其后为所有文件夹
          ArrayList<FolderInfo> list = new ArrayList<>();
          layout.folderItems = list;
          list.add(layout.getDesktop());
          layout.folderItems.addAll(layout.getKidHomeAppInfoFolder());
          AppFolderAdapter folderAdapter = new AppFolderAdapter(context, layout.folderItems);
          String frameImagePath = layout.imagePath;
          System.out.println("frameImagePath\uff1a" + frameImagePath);
          folderAdapter.frameImagePath = frameImagePath;
          layout.folderList.setAdapter(folderAdapter);
          // The move listener gets this cell's bind-time position plus the folder index and
          // listener, so a tap in the panel acts on this app.
          folderAdapter.onItemClickListener =
              new MoveToFolderClickListener(layout, position, folderIndex, listener);
          // Returning true consumes the long press, so the click listener does not also launch the
          // app.
          return true;
        }

      });

    }

    holder.icon.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        // Repeated taps caught by the double-click guard are dropped before any sound or launch.
        if (AppUtils.isDoubleClick()){
          return;
        }
        activity.soundPlayer.playSound(R.raw.click);

        final KidHomeAppInfo appInfo = (KidHomeAppInfo) apps.get(position);
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        // An entry from the host package itself gets only its app name as an extra, with no
        // launcher category or new-task flags.
        if (appInfo.getAppPackageName().equals(
            activity.getPackageName())) {
          intent.putExtra("app_name",
              appInfo.getAppName());
        } else {
          // This one package also receives the kid's name and id, plus the locale as
          // language_country, for example en_US.
          if (appInfo.getAppPackageName().equals(
              "com.ralnoro.zalvovex.iwawadraw")) {
            intent.putExtra(
                "iwawahome2.intent.extra.kid_name",
                kid.getName());
            intent.putExtra(
                "iwawahome2.intent.extra.kid_id",
                kid.getId());
            activity.getDataManager().getSetting("key_storage");
            intent.putExtra(
                "iwawahome2.intent.extra.language", Locale.getDefault()
                    .getLanguage()
                    + "_"
                    + Locale.getDefault().getCountry());
          }
          // The category and flags apply to every app outside the host package, starting each one
          // in its own task.
          intent.addCategory(Intent.CATEGORY_LAUNCHER);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        try {
          // The component comes from the stored package and main class. The launch-host extra is
          // added on both branches.
          intent.setComponent(new ComponentName(appInfo.getAppPackageName(), appInfo.getAppMainClassName()));
          intent.putExtra("senca.iwawastore.intent.extra.LAUNCH_HOST", "zalvoVexHome");
          activity.startActivity(intent);
        } catch (Exception e) {
          // If starting the component throws, the user sees a toast, a broadcast is sent, and the
          // activity's list is rebuilt and reassigned to this adapter before refreshing.
          Toast.makeText(activity, activity.getResources().getString(R.string.the_application_does_not), Toast.LENGTH_LONG).show();
          activity.sendBroadcast(new Intent("android.intent.action.REFRESHT"));
          // 刷新应用列表
          System.out.println("refresh()");
          activity.updateAppList();
          activity.adapter.apps = activity.appList;
          activity.adapter.notifyDataSetChanged();
          activity.adapter.notifyDataSetChanged();
        }
      }
    });

    //icon url is set
    if (((KidHomeAppInfo) apps.get(position)).getAppIconUrl() != null) {

      // With an icon URL set, loadIconBitmap receives the entry, the URL, skinDir, the default
      // path and the app's own drawable. A null result falls back to that drawable.
      String url = ((KidHomeAppInfo) apps.get(position)).getAppIconUrl();
      String entry = ((KidHomeAppInfo) apps.get(position)).getmEntry();
      Drawable drawable = ((KidHomeAppInfo) apps.get(position))
          .getAppIcon();
      Bitmap bitmap = AppListHelper.loadIconBitmap(activity, entry, url, skinDir, defaultIconPath, drawable);
      if (bitmap == null) {
        holder.icon.setImageDrawable(((KidHomeAppInfo) apps.get(position)).getAppIcon());
      } else {
        holder.icon.setImageBitmap(bitmap);
      }
    } else {
      holder.icon.setImageDrawable(((KidHomeAppInfo) apps.get(position)).getAppIcon());
    }

    holder.name.setText(((KidHomeAppInfo) apps.get(position)).getAppName());
    int orientation = activity.getResources().getConfiguration().orientation;
    // Cells below position 5 in landscape, or below 3 in portrait, get the kid_applayout_top top
    // padding. All others are reset to 0 so a recycled view does not keep padding from an earlier
    // position; for example, position 4 is padded in landscape but not in portrait.
    switch (orientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
        if (position < 5) {
          holder.layout.setPadding(0, activity.getResources().getDimensionPixelSize(R.dimen.kid_applayout_top), 0, 0);
        } else {
          holder.layout.setPadding(0, 0, 0, 0);
        }
        break;

      case Configuration.ORIENTATION_PORTRAIT:
        if (position < 3) {
          holder.layout.setPadding(0, activity.getResources().getDimensionPixelSize(R.dimen.kid_applayout_top), 0, 0);
        } else {
          holder.layout.setPadding(0, 0, 0, 0);
        }
        break;
      default:
        break;
    }
    return convertView;
  }

  /**
   * Holds one cell's child views and is stored as the convertView tag.
   */
  public final class AppItemHolder {
    public RelativeLayout layout;
    public ImageView icon;
    public TextView name;


  }

  public final class PlaceholderKey {
  }

  /**
   * sizeOf returns 0 for every entry, so entries add nothing to the size total and the limit
   * passed in never causes eviction by size.
   */
  public final class KidAppsCache extends LruCache<String, KidAppsAdapter.PlaceholderKey> {

    /**
     * @param maxSize for caches that do not override {@link #sizeOf}, this is
     *                the maximum number of entries in the cache. For all other caches,
     *                this is the maximum sum of the sizes of the entries in this cache.
     */
    public KidAppsCache(int maxSize) {
      super(maxSize);
    }

    @Override
    public final int sizeOf(String key, KidAppsAdapter.PlaceholderKey value) {
      return 0;
    }
  }


}
