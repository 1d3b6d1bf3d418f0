package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Parcelable;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.apps.TestMediaStore;
import com.ralnoro.iwawahome2.beans.AppEntry;
import com.ralnoro.iwawahome2.beans.AppObject;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.beans.WebsiteObject;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.services.AppFilterService;
import com.ralnoro.iwawahome2.enums.WebAccessMode;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.config.xml.ActivityRouter;
import executors.AppExecutors;
import app.util2.AppUtils;
import app.config.xml.DatabaseQueries;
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
        mia = data().getAllKids().get(0);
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

        addSite(page, "Farm", "farm.example:8080");
        sites = data().getKidWebsites(mia.getId(), AccessStatus.ENABLE.toString());
        assertTrue(sites.stream().anyMatch(site -> site.getUrl().equals("http://farm.example:8080")));
    }

    @Test
    public void siteWithAnEmptyAddressIsRefused() {
        ParentInternetActivity page = open(ParentInternetActivity.class, "parent_internet").get();
        AlertDialog dialog = addSite(page, "Zoo", "  ");
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.website_empty), ShadowToast.getTextOfLatestToast());
        assertNull(data().websiteDao.getWebsites(false));
    }

    private void install(String packageName, String label) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk"; // as a device sets it
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Lets the main looper and the app's own threads run until done, for at most 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            AppRunner.idle(100);
            Thread.sleep(200);
        }
    }

    @Test
    public void appAllowedForTheKidIsStored() throws Exception {
        install("com.example.paint", "Paint");
        ActivityController<ParentApplicationActivity> page = open(ParentApplicationActivity.class, "parent_application");
        ParentApplicationsListModeFragment list = page.get().listFragment;
        waitFor(() -> list.apps != null);
        int paint = -1;
        for (int i = 0; i < list.apps.size(); i++) {
            if ("com.example.paint/com.example.paint.Main".equals(((AppEntry) list.apps.get(i)).getEntry())) {
                paint = i;
            }
        }
        ListView listView = list.getListView();
        View row = listView.getAdapter().getView(paint, null, listView);
        ((CheckBox) row.findViewById(R.id.chk_kid1)).setChecked(true);
        page.pause();
        List<AppObject> allowed = data().kidAppDao.getKidApps(mia.getId(), AccessStatus.ENABLE.toString());
        assertTrue(allowed.stream().anyMatch(a -> a.getEntry().equals("com.example.paint/com.example.paint.Main")));
    }

    @Test
    public void aFifthKidGetsNoColumnOnTheApplicationsPage() throws Exception {
        for (String name : new String[] {"Leo", "Ann", "Bo", "Cy"}) {
            Activity form = Robolectric.buildActivity(KidAccountEditActivity.class,
                    ActivityRouter.createIntent(app, "kid_account_edit")).setup().get();
            AppRunner.idle(300);
            ((EditText) form.findViewById(R.id.et_name)).setText(name);
            AppUtils.lastClickTime = 0L;
            form.findViewById(R.id.btn_save).performClick();
            AppRunner.idle(500);
        }
        assertEquals(5, data().getAllKids().size());
        install("com.example.paint", "Paint");
        ParentApplicationActivity page = Robolectric.buildActivity(ParentApplicationActivity.class,
                ActivityRouter.createIntent(app, "parent_application")).setup().get();
        ParentApplicationsListModeFragment list = page.listFragment;
        waitFor(() -> list.apps != null);
        assertEquals("Mia", ((TextView) page.findViewById(R.id.txt_kid1)).getText().toString());
        ListView listView = list.getListView();
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.chk_kid1).getVisibility());
    }

    @Test
    public void appTickedOnTheWhitelistIsStoredForTheFilter() {
        install("com.example.chat", "Chat");
        ParentAppWhitelistActivity page = open(ParentAppWhitelistActivity.class, "parent_app_whitelist").get();
        ListView list = page.findViewById(R.id.lst_apps);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("com.example.chat", ((TextView) row.findViewById(R.id.txt_path)).getText().toString());
        ((CheckBox) row.findViewById(R.id.chk_auth)).setChecked(true);
        assertEquals(List.of("com.example.chat"), data().appInfoDao.getWhiteListPackages(AccessStatus.ENABLE.toString()));
    }

    private static void resumed(String packageName) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName).setClass(packageName + ".Main")
                        .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
    }

    @Test
    public void appAllowedForTheKidRunsAndIsRecordedWhileABlockedOneIsSentHome() throws Exception {
        data().kidAppDao.addApp(mia.getId(), "com.example.paint/com.example.paint.Main", AccessStatus.ENABLE.toString());
        data().kidAppDao.addApp(mia.getId(), "com.example.chat/com.example.chat.Main", AccessStatus.DISABLE.toString());
        data().setBooleanSetting("key_block_unapproved_app_enabled", true);
        ShadowSettings.setCanDrawOverlays(true);
        AppFilterService.start(app, mia.getId());
        ServiceController<AppFilterService> filter = Robolectric.buildService(AppFilterService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        try {
            resumed("com.example.paint");
            waitFor(() -> filter.get()._id != -1);
            assertEquals("com.example.paint/com.example.paint.Main", DatabaseQueries.queryString(data().usageStatsDao.dbHelper.getReadableDatabase(),
                    "kid_app_usage_stats", "app_entry", "kid_id = ?", new String[]{"app_entry"}, new String[]{mia.getId()}));
            assertNull(shadowOf(app).getNextStartedActivity());

            resumed("com.example.chat");
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.app_has_been_blocked),
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
            assertEquals(ServiceToActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            filter.destroy();
        }
    }

    @Test
    public void mediaFolderTickedReachesTheKidsMediaList() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        // The device's shared storage, mounted, as a phone reports it.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
        ActivityController<ParentMediaActivity> page = open(ParentMediaActivity.class, "parent_media");
        ListView list = page.get().listView;
        waitFor(() -> list.getAdapter().getCount() >= 4);
        // Public album, music and video come with a new kid; public pictures (third) does not.
        View row = list.getAdapter().getView(2, null, list);
        ((CheckBox) row.findViewById(R.id.chk_auth)).setChecked(true);
        page.pause();
        List<MediaBucket> kidMedia = data().kidMediaDao.getBuckets(mia.getId(), AccessStatus.ENABLE.toString());
        assertTrue(kidMedia.stream().anyMatch(b -> b.getBucketDisplayName().equals(app.getString(R.string.public_pictures))));
    }

    @Test
    public void mediaPageLeftBeforeItsFirstScanEndsScansAgainOnReturn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
        // the app's background pool is busy, so the scan is still waiting when the parent leaves the page
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            AppExecutors.getInstance().executor.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        Intent intent = ActivityRouter.createIntent(app, "parent_media").putExtra("kid", (Parcelable) mia);
        ActivityController<ParentMediaActivity> page = Robolectric.buildActivity(ParentMediaActivity.class, intent).setup().pause().stop();
        busy.countDown();
        ListView list = page.restart().resume().get().listView;
        waitFor(() -> list.getAdapter().getCount() >= 4);
        assertTrue(list.getAdapter().getCount() >= 4);
    }

    @Test
    public void folderMenuOpensThePreviewOfItsMedia() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        TestMediaStore.install();
        TestMediaStore.add("images", new File(Environment.getExternalStorageDirectory(), "Holiday/a.jpg"), 0);
        ParentMediaActivity page = open(ParentMediaActivity.class, "parent_media").get();
        waitFor(() -> page.listView.getAdapter().getCount() >= 5);
        AppRunner.idle(200);
        // the four public folders come first, then Holiday
        page.listView.getChildAt(4).findViewById(R.id.iv_overflow).performClick();
        AppRunner.idle(100);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertTrue(page.preview.isShowing());
    }
}
