package com.ralnoro.zalvovex.iwawaapps.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralnoro.zalvovex.iwawaapps.events.AppInstalledEvent;
import com.ralnoro.zalvovex.iwawaapps.events.AppUninstalledEvent;
import com.ralnoro.zalvovex.iwawaapps.fragments.AppListFragment;
import com.ralnoro.zalvovex.iwawaapps.fragments.AppListFragment2;
import com.ralnoro.zalvovex.iwawaapps.fragments.BaseFragment;
import com.ralnoro.zalvovex.iwawahome.R;

import org.greenrobot.eventbus.EventBus;

import app.callbacks.SystemApiHelper;

/**
 * The app catalogue (the parent homepage's "store" tile, a default desktop shortcut): page 0 is the catalogue
 * (AppListFragment2, filtered by the age and category spinners above the pager), page 1 the catalogue's apps that
 * are installed (AppListFragment). Package installs and removals reach the pages as EventBus events.
 */
public class ZalvoVexAppActivity extends FragmentActivity {
    public ViewPager viewPager;
    public PackageChangeReceiver packageReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iwawaapps);
        viewPager = findViewById(R.id.viewPager);
        final BaseFragment[] pages = {new AppListFragment2(), new AppListFragment()};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object fragment = super.instantiateItem(container, position);
                pages[position] = (BaseFragment) fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pages[position].onPageShown();
            }
        });
        packageReceiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        SystemApiHelper.registerZalvoVexAppReceiver(this, packageReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    /** Posts AppInstalledEvent / AppUninstalledEvent for a package added or removed (not for an update). */
    public static final class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
            if (packageName == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                EventBus.getDefault().post(new AppInstalledEvent(packageName));
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                EventBus.getDefault().post(new AppUninstalledEvent(packageName));
            }
        }
    }
}
