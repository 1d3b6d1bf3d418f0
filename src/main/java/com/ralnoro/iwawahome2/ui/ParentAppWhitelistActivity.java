package com.ralnoro.iwawahome2.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.zalvovex.iwawahome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The apps that the app filter always lets run (kid_app_white_list, status ENABLE), whatever a
 * kid's own app list says: each installed launcher app with a check box.
 */
public class ParentAppWhitelistActivity extends HomeBaseActivity implements CompoundButton.OnCheckedChangeListener {

    public Kid kid;
    public final List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
    public List<String> whitelist = new ArrayList<String>();
    public final WhitelistAdapter adapter = new WhitelistAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_app_whitelist);
        kid = getIntent().getParcelableExtra("kid");
        if (kid == null) {
            openPageInNewTask("parent_homepage");
            return;
        }
        titleBar = findViewById(R.id.title_bar);
        titleBar.setMode(2);
        titleBar.setTitle1Text(getString(R.string.app_whitelist));
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            if (!info.activityInfo.packageName.equals(getPackageName())) {
                apps.add(info);
            }
        }
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        List<String> stored = getDataManager().appInfoDao.getWhiteListPackages(AccessStatus.ENABLE.toString());
        if (stored != null) {
            whitelist = stored;
        }
        ListView listView = findViewById(R.id.lst_apps);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        openPageInNewTask("parent_homepage");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String packageName = (String) buttonView.getTag();
        if (packageName == null) {
            return;
        }
        getDataManager().appInfoDao.addWhiteListApp(kid.getId(), packageName,
                isChecked ? AccessStatus.ENABLE.toString() : AccessStatus.DISABLE.toString());
        whitelist.remove(packageName);
        if (isChecked) {
            whitelist.add(packageName);
        }
    }

    public final class WhitelistAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.listview_parent_internet_item, parent, false);
                v.findViewById(R.id.iv_overflow).setVisibility(View.GONE);
                ((CheckBox) v.findViewById(R.id.chk_auth)).setOnCheckedChangeListener(ParentAppWhitelistActivity.this);
            }
            ResolveInfo info = apps.get(position);
            String packageName = info.activityInfo.packageName;
            ((TextView) v.findViewById(R.id.txt_name)).setText(info.loadLabel(getPackageManager()));
            ((TextView) v.findViewById(R.id.txt_path)).setText(packageName);
            ((ImageView) v.findViewById(R.id.iv_icon)).setImageDrawable(info.loadIcon(getPackageManager()));
            CheckBox check = v.findViewById(R.id.chk_auth);
            // the tag is set after the state, so binding a row writes nothing
            check.setTag(null);
            check.setChecked(whitelist.contains(packageName));
            check.setTag(packageName);
            return v;
        }
    }
}
