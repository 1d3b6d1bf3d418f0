package com.ralnoro.iwawahome2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralnoro.iwawahome2.ui.KidAccountEditActivity;
import com.ralnoro.iwawahome2.ui.WelcomeActivity;
import com.ralnoro.zalvovex.iwawahome.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.config.xml.ActivityRouter;
import app.util2.AppUtils;

/**
 * Runs the app in Robolectric as a device would: starts an intent's activity, lets its handlers
 * run, follows the screens it opens, and saves a picture of the window.
 */
public final class AppRunner {
    private AppRunner() {
    }

    /** Starts the activity of the intent, lets the main looper run for the given time, and follows what it opens. */
    public static Activity start(Intent intent, long millis) {
        // Frames are drawn when the looper runs, not each one moving the clock: endless animations
        // (the card home's fans) would otherwise keep the clock from ever catching up.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        return settle(open(intent), millis);
    }

    /** Lets the main looper run, then opens the app's own screens that the current one started. */
    public static Activity settle(Activity activity, long millis) {
        for (int hop = 0; hop < 6; hop++) {
            idle(millis);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return activity;
            }
            activity = open(next);
        }
        return activity;
    }

    /**
     * Starts the intent's activity; where it asks for the other orientation (Robolectric only keeps the request),
     * the host turns and starts it again, as a device does. (The controller's own recreate leaves no window here.)
     */
    private static Activity open(Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(resolve(intent), intent).setup();
        int asked = controller.get().getRequestedOrientation();
        boolean land = asked == 0 || asked == 6 || asked == 8 || asked == 11;
        boolean port = asked == 1 || asked == 7 || asked == 9 || asked == 12;
        boolean isLand = controller.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (land != isLand && (land || port)) {
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
            controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(resolve(intent), intent).setup();
        }
        return controller.get();
    }

    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes kids as a person would: the first on the first start's form (WelcomeActivity), the others
     * on the parent's add-kid page (kid_account_edit). The screens these open next are not followed.
     */
    public static void addKids(String... names) {
        Application application = RuntimeEnvironment.getApplication();
        for (int i = 0; i < names.length; i++) {
            Activity form = i == 0
                    ? Robolectric.buildActivity(WelcomeActivity.class).setup().get()
                    : Robolectric.buildActivity(KidAccountEditActivity.class,
                            ActivityRouter.createIntent(application, "kid_account_edit")).setup().get();
            idle(i == 0 ? 4000 : 300);
            ((EditText) form.findViewById(R.id.et_name)).setText(names[i]);
            AppUtils.lastClickTime = 0L;
            form.findViewById(i == 0 ? R.id.bt_save : R.id.btn_save).performClick();
            idle(500);
            while (shadowOf(application).getNextStartedActivity() != null) {
                // not followed
            }
        }
    }

    /** Draws the activity's window into a PNG file and returns it. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
