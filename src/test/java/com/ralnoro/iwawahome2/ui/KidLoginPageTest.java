package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.enums.PasswordType;
import com.ralnoro.iwawahome2.enums.Role;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.config.xml.ActivityRouter;
import app.config.xml.TimeLimitUtilsTest;
import app.data.HomeDataStore;
import app.util2.AppUtils;

/** The kid login page (kid_login_page) with kids saved: who goes where when tapped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KidLoginPageTest {
    Application app;
    HomeDataStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = ((CrashHandlerApplication) app).getDataManager();
        // Wednesday 16 December 2026, 10:00: inside the default play time (09:00 to 21:00)
        TimeLimitUtilsTest.now(16, 10, 0);
    }

    /** The saved kid of this name (kids are made on the app's own forms: AppRunner.addKids). */
    Kid kid(String name) {
        for (Kid kid : store.getAllKids()) {
            if (name.equals(kid.getName())) {
                return kid;
            }
        }
        return null;
    }

    /** Gives the kid a password as the parent's kid page saves it. */
    void password(String name, PasswordType type, String password) {
        Kid kid = kid(name);
        kid.setPasswordType(type.toString());
        kid.setPassword(password);
        store.updateKid(kid);
    }

    /** Today's three play sessions used up, the last one ended at 9:50. */
    void timeUsedUp(String name) {
        store.setSessionTimes(3, kid(name).getId());
        store.setLastLogoutTime(TimeLimitUtilsTest.at(16, 9, 50), kid(name).getId());
    }

    KidLoginPageActivity open() {
        KidLoginPageActivity login = (KidLoginPageActivity) AppRunner.start(ActivityRouter.createIntent(app, "kid_login_page"), 500);
        // what the kids' forms started is not this page's, nor their last click (a tap within 800 ms is ignored)
        shadowOf(login).clearNextStartedActivities();
        AppUtils.lastClickTime = 0;
        return login;
    }

    /** The profile showing this kid's name, on whichever page of the pager. */
    static View profile(KidLoginPageActivity login, String name) {
        ViewGroup pager = login.viewPager.getViewPager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            for (int k = 0; k < page.getChildCount(); k++) {
                TextView label = page.getChildAt(k).findViewById(R.id.tv_kid_name);
                if (name.equals(label.getText().toString())) {
                    return page.getChildAt(k);
                }
            }
        }
        return null;
    }

    static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void aKidWithoutPasswordReachesHome() throws Exception {
        AppRunner.addKids("Ann");
        KidLoginPageActivity login = open();
        View ann = profile(login, "Ann");
        assertNotNull(ann);
        AppRunner.screenshot(login, new File("target/screens/kid_login_page.png"));

        ann.performClick();
        Intent home = shadowOf(login).peekNextStartedActivity();
        assertEquals(KidHomePageActivity.class.getName(), component(home));
        Activity next = AppRunner.settle(login, 500);
        assertEquals(KidHomePageActivity.class, next.getClass());
    }

    @Test
    public void aKidStoredWithoutABackgroundIsListed() {
        AppRunner.addKids("Ann");
        store.kidDao.setKidBackground(kid("Ann").getId(), null);
        assertNotNull(profile(open(), "Ann"));
    }

    @Test
    public void aKidWithANumberPasswordGoesThroughTheNumberLogin() {
        AppRunner.addKids("Ann", "Ben");
        password("Ben", PasswordType.NUMBER, "1234");
        KidLoginPageActivity login = open();

        profile(login, "Ben").performClick();
        ShadowActivity.IntentForResult pin = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1002, pin.requestCode);
        assertEquals(NumberLoginPasswordActivity.class.getName(), component(pin.intent));
        assertEquals("1234", pin.intent.getStringExtra("iwawahome2.intent.extra.password"));
        assertEquals(Role.KID.toString(), pin.intent.getStringExtra("iwawahome2.intent.extra.role"));
        assertEquals(false, pin.intent.getBooleanExtra("iwawahome2.intent.extra.fast_channel", true));

        shadowOf(login).receiveResult(pin.intent, Activity.RESULT_OK, new Intent());
        assertEquals(KidHomePageActivity.class.getName(), component(shadowOf(login).getNextStartedActivity()));
    }

    @Test
    public void aKidWithAPatternGoesToThePatternLoginWithItsPatternOnly() {
        AppRunner.addKids("Ann");
        password("Ann", PasswordType.PATTERN, "0125");
        KidLoginPageActivity login = open();

        profile(login, "Ann").performClick();
        ShadowActivity.IntentForResult pattern = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1002, pattern.requestCode);
        assertEquals(PatternLoginPasswordActivity.class.getName(), component(pattern.intent));
        assertEquals("0125", pattern.intent.getStringExtra("iwawahome2.intent.extra.password"));
        assertNull(pattern.intent.getStringExtra("iwawahome2.intent.extra.role"));
    }

    @Test
    public void aKidWhoseTimeIsUsedUpGoesToTheRestPage() {
        AppRunner.addKids("Ann");
        timeUsedUp("Ann");
        KidLoginPageActivity login = open();
        View ann = profile(login, "Ann");
        assertEquals(View.VISIBLE, ann.findViewById(R.id.iv_timeuplogo).getVisibility());

        ann.performClick();
        assertEquals(KidRestPageActivity.class.getName(), component(shadowOf(login).getNextStartedActivity()));
    }

    /** Sets the parent's PIN (the first start made the parent), opens the page and taps the button: the panel asks the PIN. */
    KidLoginPageActivity tapForParentPin(int button, String pin) {
        AppRunner.addKids("Ann");
        store.setParentPassword(pin);
        KidLoginPageActivity login = open();
        login.findViewById(button).performClick();
        assertTrue(login.numberLoginLayout.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        return login;
    }

    @Test
    public void theParentButtonAsksTheParentsPinFirst() {
        KidLoginPageActivity login = tapForParentPin(R.id.ibtn_kid_parent, "1234");
        for (char key : "1234".toCharArray()) {
            login.numberLoginLayout.onKey(key);
        }
        login.findViewById(R.id.mbtn_ok).performClick();
        AppRunner.idle(500);
        assertEquals(ParentHomepageActivity.class.getName(), component(shadowOf(login).getNextStartedActivity()));
    }

    /** Without a parent PIN, the parent button opens the sum panel. */
    KidLoginPageActivity openSumPanel() {
        AppRunner.addKids("Ann");
        KidLoginPageActivity login = open();
        login.findViewById(R.id.ibtn_kid_parent).performClick();
        AppRunner.idle(100);
        return login;
    }

    static int sumAnswer(KidLoginPageActivity login) {
        String[] terms = ((TextView) login.findViewById(R.id.tv_addition)).getText().toString().split("[+=]");
        return Integer.parseInt(terms[0].trim()) + Integer.parseInt(terms[1].trim());
    }

    /** Types on the panel's keypad and taps its OK. */
    static void typeAndOk(KidLoginPageActivity login, String typed) {
        for (char key : typed.toCharArray()) {
            login.numberLoginLayout.onKey(key);
        }
        login.findViewById(R.id.mbtn_ok).performClick();
        AppRunner.idle(500);
    }

    @Test
    public void withoutAPinTheParentSolvesASumWhoseOkStandsApartFromTheKeypad() throws Exception {
        KidLoginPageActivity login = openSumPanel();
        View sum = login.findViewById(R.id.llyt_equation3), ok = login.findViewById(R.id.mbtn_ok);
        View keypad = login.findViewById(R.id.keyboard_frame);
        assertEquals(View.VISIBLE, sum.getVisibility());
        assertTrue(sum.getBottom() <= keypad.getTop() && ok.getBottom() <= keypad.getTop());
        AppRunner.screenshot(login, new File("target/screens/parent_sum_panel.png"));

        int answer = sumAnswer(login);
        for (String typed : new String[] {String.valueOf(answer + 1), String.valueOf(answer)}) {
            typeAndOk(login, typed);
            Intent next = shadowOf(login).getNextStartedActivity();
            assertEquals(typed.equals(String.valueOf(answer)), next != null
                    && ParentHomepageActivity.class.getName().equals(component(next)));
        }
    }

    @Test
    public void theParentsOwnPinSetOnTheSumPanelIsStored() throws Exception {
        KidLoginPageActivity login = openSumPanel();
        login.findViewById(R.id.mtv_random_pwd1).performClick(); // "Set my own password": the sum first
        for (String typed : new String[] {String.valueOf(sumAnswer(login)), "2468", "2468"}) {
            typeAndOk(login, typed);
        }
        assertEquals("2468", login.getDataManager().getParentPassword());
    }

    @Test
    public void exitToAndroidAsksTheParentsPinFirst() {
        // with the right PIN the app leaves for Android's home and ends its process (not run here)
        KidLoginPageActivity login = tapForParentPin(R.id.ibtn_exit_app, "1234");
        assertEquals("BackToAndroid", login.pendingAction);
    }

    @Test
    public void unpaidTheAdPathRunsAndNoAdShows() {
        AppRunner.addKids("Ann");
        KidLoginPageActivity login = open();
        assertNotNull(login.adRequest);
        assertEquals(View.GONE, login.adContainer.getVisibility());
        // the purchase refresh ran and found nothing bought
        assertEquals(BillingClient.BillingResponseCode.OK, login.billingManager.state);
        assertFalse(ApplicationImpl.isPaidAccount());
    }

    @Test
    public void fourKidsAPageAndTheLockBadgeOnlyWhereTimeIsUsedUp() {
        AppRunner.addKids("Ann", "Ben", "Cid", "Dot", "Eve");
        timeUsedUp("Eve");
        KidLoginPageActivity login = open();

        assertEquals(2, login.pagerAdapter.getCount());
        ViewGroup pager = login.viewPager.getViewPager();
        assertEquals(4, ((ViewGroup) pager.findViewWithTag(0)).getChildCount());
        assertEquals(1, ((ViewGroup) pager.findViewWithTag(1)).getChildCount());
        assertEquals(View.INVISIBLE, profile(login, "Dot").findViewById(R.id.iv_timeuplogo).getVisibility());
        assertEquals(View.VISIBLE, profile(login, "Eve").findViewById(R.id.iv_timeuplogo).getVisibility());
    }
}
