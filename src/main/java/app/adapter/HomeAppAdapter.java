/*
 * Binds one page of home-screen grid cells for KidHomePageActivity, from a raw list of
 * KidHomeAppInfo entries. Folder entries get a resolved label and an icon searched in the skin
 * directory and then fixed fallback paths; tapping one opens KidAllAppsActivity with the entry's
 * overall index and resolved name. App entries get an icon from AppListHelper and, on tap, launch
 * their component, showing a toast and sending a broadcast when the launch throws. Every bind also
 * installs a folder-change callback on the activity and a long-press that asks the activity to
 * show the folder at that position.
 */
package app.adapter;

import app.config.xml.SoundEffectPlayer;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.helper.AppListHelper;
import app.util2.AppUtils;

import static app.config.xml.AppUtils.getInstance;
import static app.config.xml.AppUtils.resolveFolderName;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.ui.KidAllAppsActivity;
import com.ralnoro.iwawahome2.ui.KidHomePageActivity;

import java.util.ArrayList;
import java.util.Locale;

public final class HomeAppAdapter extends BaseAdapter {

    /**
     * Concatenated directly in front of each icon path with no separator inserted; while it is
     * null, skin lookups are skipped and only the root-relative path is tried.
     */
    public String skinDir;
    /**
     * Used as the number of items per page. With currentPage 2, itemsPerPage 12 and position 3, the
     * overall index is 27.
     */
    public final int itemsPerPage;

    public final KidHomePageActivity activity;
    public final Kid kid;

    public final ArrayList apps;
    public final LayoutInflater inflater;

    /**
     * Handed to AppListHelper as the fallback image path when loading icons for app entries.
     */
    public final String defaultIconPath = "/frame/skin_default/ic_app_default.png";

    public HomeAppAdapter(ArrayList apps, KidHomePageActivity activity, Kid kid, int itemsPerPage) {
        this.apps = apps;
        System.out.println("mApps:" + apps.size());
        this.activity = activity;
        this.kid = kid;
        this.inflater = LayoutInflater.from(activity);
        this.itemsPerPage = itemsPerPage;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Left null here and assigned in every branch below, either freshly built or read back
        // from a recycled view's tag.
        HomeViewHolder viewHolder = null;
        final KidHomeAppInfo app = (KidHomeAppInfo) apps.get(position);

        // Folder and app cells share one layout and one holder class, so a recycled view built for
        // either kind can be reused by the other.
        if (app.isFolder()) {
            if (view == null) {
                viewHolder = new HomeViewHolder();
                View folderView = inflater.inflate(R.layout.gridview_home_item, null);
                viewHolder.icon = folderView.findViewById(R.id.ibtn_app_press);
                viewHolder.icon.setSoundEffectsEnabled(false);
                viewHolder.label = folderView.findViewById(R.id.tv_app_name);
                view = folderView;
            } else {
                viewHolder = (HomeViewHolder) view.getTag();
            }

            view.setTag(viewHolder);

            // Without an explicit folder name, the app name is passed through resolveFolderName to
            // get the label that is shown.
            if (app.getAppFolderName() == null) {
                String folderName = app.getAppName();
                String resolveName = resolveFolderName(activity, folderName);
                viewHolder.label.setText(resolveName);
            } else {
                viewHolder.label.setText(app.getAppFolderName());
            }

            if (app.getAppIconUrl() == null) {
                // Written back into the entry, so later binds and any other reader of this app see
                // the default folder icon path.
                app.setAppIconUrl("frame/skin_default/ic_folder.png");
            }

            String iconPath = app.getAppIconUrl();
            Bitmap iconBitmap = null;
            // Lookup order is a decode through the config AppUtils instance, then util2 AppUtils
            // with the same skin path, then "/" plus the path; for example a null skinDir with the
            // default gives "/frame/skin_default/ic_folder.png". If every attempt yields null,
            // setImageBitmap(null) leaves the cell with no icon.
            if (skinDir != null) {
                iconBitmap = getInstance().decodeFile(skinDir + iconPath);
                if (iconBitmap == null) {
                    iconBitmap = AppUtils.loadBitmapFromUri(skinDir + iconPath);
                    if (iconBitmap == null) {
                        iconBitmap = AppUtils.loadBitmapFromUri("/" + iconPath);
                    }
                }
            } else {
                iconBitmap = AppUtils.loadBitmapFromUri("/" + iconPath);
            }
            viewHolder.icon.setImageBitmap(iconBitmap);

            viewHolder.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    SoundEffectPlayer soundPlayer = activity.soundPlayer;
                    if (soundPlayer != null) {
                        soundPlayer.playSound(R.raw.click);
                    }
                    Intent intent = new Intent(activity, KidAllAppsActivity.class);
                    // currentPage is read when the tap happens, and position counts within this
                    // page's adapter, which together give the index across all pages.
                    int index = activity.currentPage * itemsPerPage + position;
                    intent.putExtra("index", index);
                    String folderName = app.getAppName();
                    String resolveName = resolveFolderName(activity, folderName);
                    // The "type" extra carries the resolved label, not the raw folder name.
                    intent.putExtra("type", resolveName);
                    activity.startActivity(intent);
                }
            });

        } else {
            if (view == null) {

                view = inflater.inflate(R.layout.gridview_home_item, null);
                viewHolder = new HomeViewHolder();
                viewHolder.icon = view.findViewById(R.id.ibtn_app_press);
                viewHolder.icon.setSoundEffectsEnabled(false);
                viewHolder.label = view.findViewById(R.id.tv_app_name);

                view.setTag(viewHolder);
            } else {
                viewHolder = (HomeViewHolder) view.getTag();
            }

            Drawable appIcon = app.getAppIcon();
            String appIconUrl = app.getAppIconUrl();

            // With an icon URL, AppListHelper receives the entry, skin directory, default path and
            // drawable; a null result falls back to the entry's own drawable.
            if (appIconUrl != null) {
                String entry = app.getmEntry();
                Bitmap iconBitmap = AppListHelper.loadIconBitmap(activity, entry, appIconUrl, skinDir, defaultIconPath, app.getAppIcon());
                if (iconBitmap == null) {
                    viewHolder.icon.setImageDrawable(app.getAppIcon());
                } else {
                    viewHolder.icon.setImageBitmap(iconBitmap);
                }

            } else {
                viewHolder.icon.setImageDrawable(app.getAppIcon());
            }

            viewHolder.label.setText(((KidHomeAppInfo) apps.get(position)).getAppName());

            viewHolder.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (AppUtils.isDoubleClick()) {
                        return;
                    }

                    SoundEffectPlayer soundPlayer = activity.soundPlayer;
                    if (soundPlayer != null) {
                        soundPlayer.playSound(R.raw.click);
                    }
                    // The entry is looked up again at click time rather than using the one
                    // captured when binding.
                    KidHomeAppInfo app = (KidHomeAppInfo) apps.get(position);

                    Intent i = new Intent(Intent.ACTION_MAIN);

                    // Activities inside this package receive only the app name as an extra, with
                    // no launcher category or task flags.
                    if (app.getAppPackageName().equals(activity.getPackageName())) {

                        i.putExtra("app_name", app.getAppName());
                    } else {

                        if (app.getAppPackageName().equals("com.ralnoro.zalvovex.iwawadraw")) {
                            i.putExtra("iwawahome2.intent.extra.kid_name", kid.getName());
                            i.putExtra("iwawahome2.intent.extra.kid_id", kid.getId());

                            Locale locale = Locale.getDefault();
                            String language = locale.getLanguage() + "_" + locale.getCountry();
                            i.putExtra("iwawahome2.intent.extra.language", language);

                        }

                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                | Intent.FLAG_ACTIVITY_NEW_TASK);

                    }

                    // Any exception from building the component or starting it is caught, so the
                    // user sees the toast and the broadcast in refreshAppsListIntent is sent
                    // instead of the tap failing.
                    try {
                        i.setComponent(new ComponentName(app
                                .getAppPackageName(), app
                                .getAppMainClassName()));

                        // Added to every launch from this screen, including activities in this
                        // same package.
                        i.putExtra("senca.iwawastore.intent.extra.LAUNCH_HOST", "zalvoVexHome");

                        activity.startActivity(i);
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                        Toast toast = Toast
                                .makeText(
                                        activity,
                                        activity.getResources().getString(
                                                R.string.the_application_does_not),
                                        Toast.LENGTH_LONG);
                        toast.show();

                        Intent refreshAppsListIntent = new Intent(
                                "android.intent.action.REFRESHT");
                        activity.sendBroadcast(refreshAppsListIntent);

                    }

                }
            });

        }

        // Reassigned on every getView call with the same behaviour, so only the most recent
        // instance is kept; it ignores num and rebuilds all pages and the indicator.
        activity.folderData = new FolderActionListener() {

            @Override
            public void onFolderChanged(int num) {

                activity.populatePages();
                activity.pageIndicator.notifyDataSetChanged();
            }

        };

        // Set for both folders and apps; returning true consumes the long press, so Android does
        // not also deliver a click.
        viewHolder.icon.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                activity.showFolder(position);
                return true;
            }
        });
        return view;
    }

    /**
     * Caches the icon and label views for a home cell so reuse skips the findViewById lookups.
     */
    public final class HomeViewHolder {

        public ImageView icon;
        public TextView label;

    }
}
