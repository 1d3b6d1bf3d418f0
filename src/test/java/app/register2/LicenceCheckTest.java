package app.register2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.ui.ApplicationImpl;
import com.ralnoro.iwawahome2.ui.HomePageActivity;
import com.ralnoro.register.AuthorizeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import app.gallery.TaskThread;

/** The licence check as the application starts it (TaskThread 1), with and without a registration config. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {
    ApplicationImpl app;

    @Before
    public void setUp() {
        app = (ApplicationImpl) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        new File(RegisterConfig2.REGISTER_CFG_PATH).delete();
    }

    Activity start() {
        return AppRunner.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 500);
    }

    /** Writes a registration config where readRegisterConfig reads it, encrypted as it decrypts it (the code's own key). */
    static void writeRegisterConfig(String json) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
                new DESKeySpec(CryptoUtils.asKeyBytes("<DES_CONFIG_KEY>".substring(5, 13)))),
                new IvParameterSpec(CryptoUtils.DEFAULT_IV));
        File file = new File(RegisterConfig2.REGISTER_CFG_PATH);
        file.getParentFile().mkdirs();
        String hex = CryptoUtils.toString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        Files.write(file.toPath(), hex.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void withoutARegistrationConfigTheAppRunsAsItIs() {
        Activity welcome = start();
        new TaskThread(app, 1).run();
        AppRunner.idle(200);
        assertFalse(welcome.isFinishing());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void withARegistrationConfigTheRegisterServiceRefusesAndTheAppEnds() throws Exception {
        writeRegisterConfig("{\"tag\":\"SencaRegister\",\"version\":1,\"authApps\":[{\"app\":\"com.example.other\",\"purchases\":[]}]}");
        // The host hands the bound service's binder to the connection, as a device does.
        AuthorizeService service = Robolectric.buildService(AuthorizeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AuthorizeService.class), service.onBind(new Intent()));
        Activity welcome = start();
        ComponentName home = new ComponentName(app, HomePageActivity.class);
        app.getPackageManager().setComponentEnabledSetting(home, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);

        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            new TaskThread(app, 1).run();
            AppRunner.idle(200);
            fail("the process was not ended");
        } catch (SecurityException expected) {
            // System.exit, the refusal's last step
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals("Not Authorized.", ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager().getComponentEnabledSetting(home));
        assertEquals("iwawahome2.intent.action.APP_FILTER_SERVICE", shadowOf(app).getNextStoppedService().getAction());
    }
}
