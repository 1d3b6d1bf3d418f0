/*
 * Supplies the grid cells for the apps shown on the folder screen, backed by a raw list whose
 * elements are all cast to KidHomeAppInfo. getView reuses a recycled cell through a ViewHolder
 * kept as the view's tag. It sets the icon from the app's drawable or, when that is null, from a
 * bitmap decoded out of the app's assets, then sets the label. A click listener, reattached on
 * every bind, launches the entry's component with ACTION_MAIN. Folder and non-folder entries
 * currently build the identical cell.
 */
package app.adapter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.AppUtils;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.ui.kidFolderAppActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public final class FolderAppAdapter extends BaseAdapter {


    public final kidFolderAppActivity activity;
    public final Kid kid;
    /**
     * Raw list held as passed in; each element must be a KidHomeAppInfo because getView and the
     * click handler cast without checking.
     */
    public final ArrayList apps;
    public final LayoutInflater inflater;

    /**
     * Scratch slot shared by all getView calls; it is reset to null before each asset decode so a
     * failed open cannot show the previous cell's icon.
     */
    public Bitmap iconBitmap;

    public FolderAppAdapter(ArrayList listApp, kidFolderAppActivity kidFolderAppActivity, Kid kid) {
        this.apps = listApp;
        this.activity = kidFolderAppActivity;
        this.kid = kid;
        this.inflater = LayoutInflater.from(kidFolderAppActivity);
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
        // The position doubles as the ID, so IDs follow list order rather than identifying an app.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;

        final KidHomeAppInfo app = (KidHomeAppInfo) apps.get(position);
        // Both branches inflate the same layout and tag it with a ViewHolder, so a recycled view
        // from either kind can be cast back to ViewHolder safely.
        if (app.isFolder()) {
            if (view == null) {
                view = inflater.inflate(R.layout.gridview_app_item_click, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = view.findViewById(R.id.btn_app);
                viewHolder.icon.setSoundEffectsEnabled(false);

                viewHolder.label = view.findViewById(R.id.app_name);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
        } else {
            if (view == null) {
                view = inflater.inflate(R.layout.gridview_app_item_click, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = view.findViewById(R.id.btn_app);
                viewHolder.icon.setSoundEffectsEnabled(false);

                viewHolder.label = view.findViewById(R.id.app_name);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
        }

        // Replaced on every bind so a recycled cell never launches the app of its earlier
        // position; the entry is looked up again at click time.
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A tap for which AppUtils.isDoubleClick returns true builds no intent at all.
                if (AppUtils.isDoubleClick()) {
                    return;
                }
                KidHomeAppInfo app = (KidHomeAppInfo) apps.get(position);
                Intent i = new Intent(Intent.ACTION_MAIN);

                // An activity inside this package gets a bare ACTION_MAIN intent in the current
                // task; other packages also get the launcher category plus new-task and reset
                // flags.
                if (!app.getAppPackageName().equals(activity.getPackageName())) {

                    if (app.getAppPackageName().equals("com.ralnoro.zalvovex.iwawadraw")) {
                        i.putExtra("iwawahome2.intent.extra.kid_name", kid.getName());
                        i.putExtra("iwawahome2.intent.extra.kid_id", kid.getId());

                        Locale locale = Locale.getDefault();
                        // Built from the default locale, for example English in the US gives
                        // "en_US", and a locale with no country gives "en_".
                        String language = locale.getLanguage() + "_" + locale.getCountry();
                        i.putExtra("iwawahome2.intent.extra.language", language);

                    }

                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                i.setComponent(new ComponentName(app.getAppPackageName(),
                        app.getAppMainClassName()));
                activity.startActivity(i);
            }

        });

        // Only entries without a drawable fall back to decoding the icon URL, read as a path
        // inside this app's assets.
        if (((KidHomeAppInfo) apps.get(position)).getAppIcon() == null) {
            final ImageView icon = viewHolder.icon;
            String iconPath = ((KidHomeAppInfo) apps.get(position)).getAppIconUrl();
            final AssetManager assets = activity.getResources().getAssets();
            InputStream in;
            iconBitmap = null;
            // If the asset cannot be opened the IOException is logged and iconBitmap stays null;
            // decodeStream also returns null for data it cannot decode.
            try {
                in = assets.open(iconPath);
                iconBitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (iconBitmap != null) {
                icon.setImageBitmap(Bitmap
                        .createScaledBitmap(iconBitmap, iconBitmap.getWidth(),
                                iconBitmap.getHeight(), false));
            } else {
                // Clearing the drawable stops a recycled cell from keeping the icon of the app it
                // showed before.
                icon.setImageDrawable(null);
            }

        } else {
            viewHolder.icon.setImageDrawable(((KidHomeAppInfo) apps.get(position)).getAppIcon());
        }

        viewHolder.label.setText(((KidHomeAppInfo) apps.get(position)).getAppName());

        return view;
    }

    /**
     * Caches the two child views so findViewById runs only when a cell is first inflated.
     */
    public final class ViewHolder {
        public ImageView icon;
        public TextView label;

    }

}
