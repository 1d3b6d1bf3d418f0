package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.enums.Account;
import com.ralnoro.iwawahome2.enums.Gender;
import com.ralnoro.iwawahome2.enums.HomeArea;
import com.ralnoro.iwawahome2.enums.PasswordType;
import com.ralnoro.iwawahome2.enums.TimeLimitMode;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Objects;

import app.config.xml.ActivityRouter;
import app.config.xml.PrefsUtils;
import app.config.xml.TimeLimitUtils;
import app.data.KidAppDao;
import app.family.FamilyUtils;
import app.util2.AppUtils;

/** The parent area's jobs, each through the screens as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class ParentAreaTest {
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        KidAppDao.instance = null;
        CrashHandlerApplication.dataManager = null;
        AppUtils.lastClickTime = 0L;
        FirebaseAuth.getInstance().signOut();
        BillingClient.clearTestPurchases();
        ApplicationImpl.accountType = Account.BASIC;
        ApplicationImpl.lockHomeButtonEnabled = false;
    }

    private KidAccountEditActivity saveKid(Kid kid, String name, int genderId) {
        Intent intent = ActivityRouter.createIntent(app, "kid_account_edit");
        if (kid != null) {
            intent.putExtra("kid", (Parcelable) kid);
        }
        KidAccountEditActivity edit = Robolectric.buildActivity(KidAccountEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_name)).setText(name);
        ((RadioGroup) edit.findViewById(R.id.gender_group)).check(genderId);
        AppUtils.lastClickTime = 0L;
        edit.findViewById(R.id.btn_save).performClick();
        AppRunner.idle(300);
        return edit;
    }

    /** The first child is made on the first start's form (WelcomeActivity), as the app does. */
    private void firstKid(String name) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppRunner.idle(4000);
        ((EditText) welcome.findViewById(R.id.et_name)).setText(name);
        welcome.findViewById(R.id.bt_save).performClick();
        AppRunner.idle(500);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens the first start opens next are not part of these jobs
        }
    }

    private Kid kidNamed(String name) {
        for (Kid kid : ApplicationImpl.instance.getDataManager().getAllKids()) {
            if (kid.getName().equals(name)) {
                return kid;
            }
        }
        return null;
    }

    @Test
    public void kidIsAddedEditedAndADuplicateNameRefused() {
        firstKid("Anna");
        assertTrue(saveKid(null, "Ben", R.id.rbtn_boy).isFinishing());
        Kid ben = kidNamed("Ben");
        assertNotNull(ben);
        assertEquals(Gender.BOY.toString(), ben.getGender());

        assertTrue(saveKid(ben, "Bea", R.id.rbtn_girl).isFinishing());
        Kid bea = kidNamed("Bea");
        assertEquals(ben.getId(), bea.getId());
        assertEquals(Gender.GIRL.toString(), bea.getGender());

        KidAccountEditActivity duplicate = saveKid(null, "anna", R.id.rbtn_girl);
        assertFalse(duplicate.isFinishing());
        assertEquals(app.getString(R.string.name_had_exist), ((EditText) duplicate.findViewById(R.id.et_name)).getError().toString());
        assertEquals(2, ApplicationImpl.instance.getDataManager().getAllKids().size());
        // a letter typed inside the name leaves the caret right behind it
        EditText name = duplicate.findViewById(R.id.et_name);
        name.setSelection(1);
        name.getText().insert(1, "r");
        assertEquals(2, name.getSelectionStart());
    }

    @Test
    public void kidNumberPasswordIsKeptWhenATapBesideThePanelClosesIt() {
        firstKid("Anna");
        Intent intent = ActivityRouter.createIntent(app, "kid_account_edit").putExtra("kid", (Parcelable) kidNamed("Anna"));
        KidAccountEditActivity edit = Robolectric.buildActivity(KidAccountEditActivity.class, intent).setup().get();
        edit.passwordEdit.performClick();
        edit.findViewById(R.id.rbtn_number_password).performClick();
        ((EditText) edit.findViewById(R.id.et_number_password)).setText("1234");
        AppRunner.idle(100);
        // a tap on the title bar, which stays in sight beside the panel
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, edit.drawerLayout.getVisibility());
        AppUtils.lastClickTime = 0L;
        edit.findViewById(R.id.btn_save).performClick();
        AppRunner.idle(300);
        assertEquals(PasswordType.NUMBER.toString(), kidNamed("Anna").getPasswordType());
        assertEquals("1234", kidNamed("Anna").getPassword());
    }

    @Test
    public void kidIsSyncedToTheCloudOnlyWhenAParentIsSignedIn() {
        firstKid("Anna");
        saveKid(null, "Ben", R.id.rbtn_boy);
        assertTrue(TextUtils.isEmpty(kidNamed("Ben").getRemoteId()));

        FirebaseAuth.getInstance().signInWithEmailAndPassword("mum@example.com", "secret");
        AppRunner.idle(300);
        saveKid(null, "Cleo", R.id.rbtn_girl);
        Kid cleo = kidNamed("Cleo");
        assertFalse(TextUtils.isEmpty(cleo.getRemoteId()));
        Task<DocumentSnapshot> remote = FamilyUtils.kidsCollection().document(cleo.getRemoteId()).get();
        AppRunner.idle(300);
        assertEquals("Cleo", remote.getResult().getString("name"));
    }

    private ParentHomepageActivity.BaseSectionHolder holder(ParentHomepageActivity home, int type, String key) {
        RecyclerView list = home.recyclerView;
        for (int i = 0; i < home.adapter.getItemCount(); i++) {
            list.scrollToPosition(i);
            AppRunner.idle(100);
            ParentHomepageActivity.BaseSectionHolder holder = (ParentHomepageActivity.BaseSectionHolder) list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.item.type == type && Objects.equals(key, holder.item.contentKey)) {
                return holder;
            }
        }
        throw new AssertionError("no tile " + key);
    }

    private ParentHomepageActivity.ItemSectionHolder tile(ParentHomepageActivity home, String key) {
        int type = java.util.Arrays.asList("account", "statistics", "security", "setting", "help", "exit").contains(key) ? 2 : 1;
        return (ParentHomepageActivity.ItemSectionHolder) holder(home, type, key);
    }

    @Test
    public void homepageTilesOpenTheirPagesAndBackGoesToTheLogin() {
        firstKid("Anna");
        saveKid(null, "Ben", R.id.rbtn_boy);
        ParentHomepageActivity home = Robolectric.buildActivity(ParentHomepageActivity.class,
                ActivityRouter.createIntent(app, "parent_homepage")).setup().get();
        AppRunner.idle(500);

        tile(home, "security").iconView.performClick();
        assertEquals(ParentSecurityActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Two kids: a content tile asks which kid, then opens the page for that kid.
        tile(home, "time").iconView.performClick();
        AppRunner.idle(300);
        ParentHomepageActivity.KidPickerDialog picker = (ParentHomepageActivity.KidPickerDialog) home.getFragmentManager().findFragmentByTag("kids-dialog");
        ListView kids = (ListView) ((ViewGroup) picker.getView()).getChildAt(2);
        kids.performItemClick(null, 1, 1);
        Intent time = shadowOf(home).getNextStartedActivity();
        assertEquals(ParentTimeActivity.class.getName(), time.getComponent().getClassName());
        assertEquals("Ben", ((Kid) time.getParcelableExtra("kid")).getName());

        tile(home, "setting").iconView.performClick();
        assertEquals(ParentSettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Share lists the apps that take a plain-text ACTION_SEND.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.ShareActivity";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "com.example.chat";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        holder(home, 4, null).itemView.findViewById(R.id.mllyt_share).performClick();
        AppRunner.idle(300);
        assertEquals(1, ((ParentHomepageActivity.ShareAppDialog) home.getFragmentManager().findFragmentByTag("share_dialog")).adapter.getCount());

        // No interstitial ever loads, so Back goes straight to the kid login page.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(HomeArea.LOGINHOME, PrefsUtils.getHomeArea(home));
        assertTrue(Objects.equals(ActivityRouter.createIntent(app, "kid_login_page").getComponent(),
                shadowOf(home).getNextStartedActivity().getComponent()));
    }

    @Test
    public void securityToggleIsSaved() {
        ParentSecurityActivity security = Robolectric.buildActivity(ParentSecurityActivity.class,
                ActivityRouter.createIntent(app, "parent_security")).setup().get();
        int row = java.util.Arrays.asList(security.keys).indexOf("key_lock_recents_screen");
        security.settingsList.performItemClick(null, row, row);
        assertTrue(security.getDataManager().getBooleanSetting("key_lock_recents_screen"));

        ParentSecurityActivity again = Robolectric.buildActivity(ParentSecurityActivity.class,
                ActivityRouter.createIntent(app, "parent_security")).setup().get();
        assertTrue(again.lockRecentsScreen);

        // The password row opens the parent password panel.
        int passwordRow = java.util.Arrays.asList(again.keys).indexOf("key_password");
        again.settingsList.getAdapter().getView(passwordRow, null, again.settingsList).performClick();
        AppRunner.idle(300);
        DialogFragment passwordDialog = (DialogFragment) again.getFragmentManager().findFragmentByTag("custom-pwd-dialog");
        assertTrue(passwordDialog.getView() instanceof NumberLoginLayout && passwordDialog.getView().isShown());
    }

    @Test
    public void timeLimitIsSavedOnPauseAndReadByTheRule() {
        firstKid("Anna");
        Kid anna = kidNamed("Anna");
        ActivityController<ParentTimeActivity> controller = Robolectric.buildActivity(ParentTimeActivity.class,
                ActivityRouter.createIntent(app, "parent_time").putExtra("kid", (Parcelable) anna)).setup();
        ParentTimeActivity time = controller.get();
        AppRunner.idle(300);
        // Row 0 is the weekly/daily header; row 1 is the weekly limit.
        ParentTimeActivity.DayItemHolder week = (ParentTimeActivity.DayItemHolder) time.recyclerView.findViewHolderForAdapterPosition(1);
        week.ctrlModeGroup.check(R.id.rbtn_forbid);
        controller.pause();

        assertEquals(-1, TimeLimitUtils.checkTimeLimit(time.getDataManager(), anna.getId()));
    }

    @Test
    public void aModeSwitchedBackAfterAPauseIsSavedToo() {
        firstKid("Anna");
        Kid anna = kidNamed("Anna");
        ActivityController<ParentTimeActivity> controller = Robolectric.buildActivity(ParentTimeActivity.class,
                ActivityRouter.createIntent(app, "parent_time").putExtra("kid", (Parcelable) anna)).setup();
        ParentTimeActivity time = controller.get();
        time.findViewById(R.id.rbtn_daily).performClick();
        AppRunner.idle(300);
        controller.pause().resume();
        time.findViewById(R.id.rbtn_weekly).performClick();
        AppRunner.idle(300);
        controller.pause();

        assertEquals(TimeLimitMode.WEEKLY.toString(), time.getDataManager().getTimeLimitMode(anna.getId()));
    }

    @Test
    public void billingShowsTheAccountAndStaysUnpaid() {
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        AppRunner.idle(500);
        assertEquals(app.getString(R.string.account_type_basic), ((TextView) billing.findViewById(R.id.tv_account_type)).getText().toString());

        billing.lifetimeRadio.setChecked(true);
        billing.findViewById(R.id.btn_purchase).performClick();
        AppRunner.idle(300);
        assertNotNull((DialogFragment) billing.getFragmentManager().findFragmentByTag("error-dialog"));

        billing.findViewById(R.id.tv_restore_purchase).performClick();
        AppRunner.idle(300);
        assertEquals(Account.BASIC, ApplicationImpl.accountType);
        assertEquals(new ArrayList<>(), billing.purchases);
        assertEquals(app.getString(R.string.account_type_basic), ((TextView) billing.findViewById(R.id.tv_account_type)).getText().toString());
    }
}
