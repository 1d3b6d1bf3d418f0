package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.beans.AppObject;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.data.HomeDataStore;
import app.data.KidAppDao;

/** The first run: the first-child form, the app retrieval screen, and the next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstChildTest {
    private static final String KID_LOGIN_PAGE = "com.ralnoro.iwawahome2.ui.KidLoginPageActivity";

    private Application app;
    private HomeDataStore data;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The data store and KidAppDao.instance are static: start from this test's database.
        resetStores();
        data = ((ApplicationImpl) app).getDataManager();
        // If the app's start imported the configuration into an earlier test's store, let this
        // app's first run import it again.
        if (data.getParentId() == null) {
            app.getSharedPreferences("zalvoVexHome2_preferences", 0).edit().remove("pref_created_default_data").commit();
        }
    }

    @After
    public void tearDown() {
        resetStores();
    }

    private static void resetStores() {
        CrashHandlerApplication.dataManager = null;
        KidAppDao.instance = null;
    }

    @Test
    public void createsTheFirstChildAndRetrievesItsApps() throws Exception {
        installLauncherApp("com.android.camera2", "com.android.camera.CameraLauncher");
        installLauncherApp("com.android.calculator2", "com.android.calculator2.Calculator");
        installLauncherApp("com.example.notlisted", "com.example.notlisted.Main");
        // A device with a camera (ApplicationImpl reads the feature at start), permission granted.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ApplicationImpl.hasCamera = app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        WelcomeActivity welcome = (WelcomeActivity) AppRunner.start(launchIntent(), 4000);
        ((EditText) welcome.findViewById(R.id.et_name)).setText("  Mia ");
        welcome.findViewById(R.id.rbtn_girl).performClick();

        // The camera app, then the crop app, answer through activity results.
        welcome.findViewById(R.id.iv_photographic).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(1011, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(welcome).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(1013, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // The crop app writes where the output URI points (file_paths: external_files is the
        // app's external files folder).
        assertTrue(output.getPath().startsWith("/external_files/"));
        File cropped = new File(app.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(cropped)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(welcome).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(welcome.avatarChosen);

        welcome.findViewById(R.id.bt_save).performClick();

        List<Kid> kids = data.getAllKids();
        assertEquals(1, kids.size());
        Kid kid = kids.get(0);
        assertEquals("Mia", kid.getName());
        assertEquals("GIRL", kid.getGender());
        assertEquals(data.getParentId(), kid.getParentId());
        assertTrue(kid.getAvatar().startsWith(app.getFilesDir() + "/image/avatar/"));
        assertTrue(new File(kid.getAvatar()).isFile());
        assertEquals(kid.getId(), data.getActiveKidId());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(KidRetrieveAppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        shadowOf(welcome).clearNextStartedActivities();

        // The retrieval screen enables the installed launcher apps that file_default names.
        KidRetrieveAppActivity retrieve = Robolectric.buildActivity(KidRetrieveAppActivity.class, next).setup().get();
        Intent login = waitForNextActivity(retrieve);
        assertEquals("+2", ((TextView) retrieve.findViewById(R.id.tv_app_count)).getText().toString());
        List<String> enabled = new ArrayList<>();
        for (AppObject appObject : data.kidAppDao.getKidApps(kid.getId(), "ENABLE")) {
            enabled.add(appObject.getEntry());
        }
        assertTrue(enabled.contains("com.android.camera2/com.android.camera.CameraLauncher"));
        assertTrue(enabled.contains("com.android.calculator2/com.android.calculator2.Calculator"));
        assertFalse(enabled.contains("com.example.notlisted/com.example.notlisted.Main"));
        assertKidLoginPage(login);

        // The next start, with a kid saved, goes from the splash to the kid login page.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class, launchIntent()).setup().get();
        AppRunner.idle(4000);
        assertKidLoginPage(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void refusesAnEmptyName() {
        WelcomeActivity welcome = (WelcomeActivity) AppRunner.start(launchIntent(), 4000);
        ((EditText) welcome.findViewById(R.id.et_name)).setText("   ");
        welcome.findViewById(R.id.bt_save).performClick();

        assertEquals(app.getString(R.string.kid_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        List<Kid> kids = data.getAllKids();
        assertTrue(kids == null || kids.isEmpty());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.saving);
    }

    private Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private void installLauncherApp(String packageName, String className) throws Exception {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName component = new ComponentName(packageName, className);
        ActivityInfo info = packageManager.addActivityIfNotPresent(component);
        info.icon = android.R.drawable.sym_def_app_icon;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** AppLoaderThread runs on its own thread: let the main looper and that thread run. */
    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            AppRunner.idle(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void assertKidLoginPage(Intent intent) {
        assertEquals(KID_LOGIN_PAGE, intent.getComponent().getClassName());
        assertNull(intent.getExtras());
    }
}
