package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.beans.AppEntry;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.beans.WebsiteObject;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.WebAccessMode;
import com.ralnoro.iwawahome2.services.AppFilterService;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.List;

import app.config.xml.ActivityRouter;
import app.config.xml.DatabaseQueries;
import app.config.xml.PrefsUtils;
import app.data.HomeDataStore;

/** The parent's control of a kid's apps, sites, media folders and statistics, and the app filter. */
@RunWith(RobolectricTestRunner.class)
public class ParentControlTest {
    private Application app;
    private Kid mia;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppRunner.addKids("Mia");
        mia = data().getKids().get(0);
    }

    private HomeDataStore data() {
        return ApplicationImpl.instance.getDataManager();
    }

    private <T extends HomeBaseActivity> ActivityController<T> open(Class<T> type, String page) {
        Intent intent = ActivityRouter.createIntent(app, page);
        intent.putExtra("kid", (Parcelable) mia);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        AppRunner.idle(1500);
        return controller;
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = app.getPackageCodePath();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.nonLocalizedLabel = label;
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolve);
    }

    private void resumed(String packageName) {
        UsageStatsManager usm = app.getSystemService(UsageStatsManager.class);
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                .setClass(packageName + ".Main").setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
    }

    private static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    @Test
    public void appAllowedOnTheAppPageRunsWhileAnUnlistedAppIsBlocked() throws Exception {
        install("com.example.paint", "Paint");
        install("com.example.chat", "Chat");
        ActivityController<ParentApplicationActivity> page = open(ParentApplicationActivity.class, "parent_application");
        ParentApplicationsListModeFragment list = page.get().listFragment;
        ListView listView = list.getListView();
        int paint = -1;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if ("Paint".equals(((AppEntry) list.apps.get(i)).getLabel())) {
                paint = i;
            }
        }
        assertTrue(paint >= 0);
        View row = listView.getAdapter().getView(paint, null, listView);
        ((CheckBox) row.findViewById(R.id.chk_kid1)).setChecked(true);
        page.pause();
        assertEquals(AccessStatus.ENABLE.toString(), DatabaseQueries.queryString(data().kidAppDao.dbHelper.getReadableDatabase(),
                "kid_apps", "status", "kid_id = ? AND app_entry = ?", new String[]{"status"},
                new String[]{mia.getId(), "com.example.paint/com.example.paint.Main"}));

        data().setBooleanSetting("key_block_unapproved_app_enabled", true);
        Intent start = new Intent("iwawahome2.intent.action.APP_FILTER_SERVICE");
        start.putExtra("iwawahome2.intent.extra.kid_id", mia.getId());
        start.putExtra("iwawahome2.intent.extra.user.type", true);
        ServiceController<AppFilterService> filter = Robolectric.buildService(AppFilterService.class, start).create().startCommand(0, 1);
        try {
            resumed("com.example.paint");
            sleep(1800);
            assertNotNull(DatabaseQueries.queryString(data().usageStatsDao.dbHelper.getReadableDatabase(), "kid_app_usage_stats", "_id",
                    "kid_id = ? AND app_entry = ?", new String[]{"_id"}, new String[]{mia.getId(), "com.example.paint/com.example.paint.Main"}));
            assertNull(PrefsUtils.getString2(app, "pref_last_blocked_app"));

            resumed("com.example.chat");
            sleep(1800);
            AppRunner.idle(300);
            assertEquals("com.example.chat", PrefsUtils.getString2(app, "pref_last_blocked_app"));
            assertEquals(app.getString(R.string.app_has_been_blocked), ShadowToast.getTextOfLatestToast());
        } finally {
            filter.destroy();
        }
    }

    @Test
    public void statisticsShowRecordedUsage() {
        long now = System.currentTimeMillis();
        data().usageStatsDao.insertStat(mia.getId(), "com.example.paint/com.example.paint.Main", now - 600000, now, 600000);
        data().usageStatsDao.insertStat(mia.getId(), "com.example.chat/com.example.chat.Main", now - 30000, now, 30000);
        ParentStatisticsActivity page = open(ParentStatisticsActivity.class, "parent_statistics").get();
        ListView list = page.findViewById(R.id.lst_statistics);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("com.example.paint", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("10 min", ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
        assertEquals(10f, page.chart.getData().getDataSetByIndex(0).getEntryForIndex(6).getY(), 0.01f);
        assertEquals(page.dateLabels.get(6), page.chart.getXAxis().getValueFormatter().getAxisLabel(6, page.chart.getXAxis()));
    }

    private AlertDialog addSite(ParentInternetActivity page, String name, String url) {
        page.findViewById(R.id.btn_add_website).performClick();
        AppRunner.idle(300);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) page.getFragmentManager().findFragmentByTag("add-website-dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_url)).setText(url);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(500);
        return dialog;
    }

    @Test
    public void siteAddedUnderTheListModeIsStoredForTheKid() {
        ParentInternetActivity page = open(ParentInternetActivity.class, "parent_internet").get();
        page.findViewById(R.id.rbtn_limit).performClick();
        assertEquals(WebAccessMode.LIMIT.toString(), data().getWebAccessMode(mia.getId()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.llyt_website_auth).getVisibility());

        addSite(page, "Zoo", "zoo.example");
        List<WebsiteObject> sites = data().getKidWebsites(mia.getId(), AccessStatus.ENABLE.toString());
        assertEquals(1, sites.size());
        assertEquals("http://zoo.example", sites.get(0).getUrl());
        assertEquals(1, ((ListView) page.findViewById(R.id.lst_website)).getAdapter().getCount());
    }

    @Test
    public void siteWithAnEmptyAddressIsRefused() {
        ParentInternetActivity page = open(ParentInternetActivity.class, "parent_internet").get();
        AlertDialog dialog = addSite(page, "Zoo", "  ");
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.website_empty), ShadowToast.getTextOfLatestToast());
        assertNull(data().websiteDao.getWebsites(false));
    }

    @Test
    public void mediaFolderTickedReachesTheKidsMediaList() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ParentMediaActivity> page = open(ParentMediaActivity.class, "parent_media");
        ListView list = page.get().listView;
        assertTrue(list.getAdapter().getCount() >= 4);
        View row = list.getAdapter().getView(0, null, list);
        ((CheckBox) row.findViewById(R.id.chk_auth)).setChecked(true);
        page.pause();
        List<MediaBucket> kidMedia = data().kidMediaDao.getBuckets(mia.getId(), AccessStatus.ENABLE.toString());
        assertEquals(1, kidMedia.size());
        assertEquals(app.getString(R.string.public_album), kidMedia.get(0).getBucketDisplayName());
    }
}
