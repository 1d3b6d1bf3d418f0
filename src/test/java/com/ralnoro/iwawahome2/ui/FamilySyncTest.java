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
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.realtime.models.AddFamilyRequest;
import com.ralnoro.iwawahome2.realtime.models.KidTimeLock;
import com.ralnoro.iwawahome2.services.TimeLimitService;
import com.ralnoro.zalvovex.iwawaauth.ui.ProfileActivity;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;

import app.data.HomeDataStore;
import com.google.firebase.storage.FirebaseStorage;
import com.ralnoro.iwawahome2.beans.TimeLimit;
import com.ralnoro.iwawahome2.enums.TimeLimitMode;
import com.ralnoro.iwawahome2.realtime.models.RemoteKid;
import com.ralnoro.iwawahome2.realtime.models.RemoteTimeLimits;
import com.ralnoro.iwawahome2.realtime.models.RemoteWebsite;

import app.config.xml.ActivityRouter;
import app.family.FamilyUtils;
import app.sync.AuthManager;
import app.util2.AppUtils;
import common.AppContextHolder;

/** Parent sign-in and the family cloud sync, from the parent homepage as the app leads. */
@RunWith(RobolectricTestRunner.class)
public class FamilySyncTest {
    private Application app;
    private AuthManager authManager;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // StartupTask, started by the application, installs the sign-in handlers (the device has Play services)
        authManager = AuthManager.getInstance(app);
        for (int i = 0; i < 100 && !authManager.initialized; i++) {
            AppRunner.idle(50);
        }
        assertTrue(authManager.initialized);
        AppRunner.idle(100);
    }

    @After
    public void stopSync() {
        authManager.stop();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ParentHomepageActivity.BaseSectionHolder holder(ParentHomepageActivity home, Class<?> type, String key) {
        RecyclerView list = home.recyclerView;
        for (int i = 0; i < home.adapter.getItemCount(); i++) {
            list.scrollToPosition(i);
            AppRunner.idle(100);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (type.isInstance(holder) && (key == null || key.equals(((ParentHomepageActivity.BaseSectionHolder) holder).item.contentKey))) {
                return (ParentHomepageActivity.BaseSectionHolder) holder;
            }
        }
        throw new AssertionError("no tile " + type.getSimpleName() + " " + key);
    }

    /** The profile tile opens the sign-in screen (request 10000); the e-mail typed there signs in. */
    private ParentHomepageActivity signIn(String email) {
        ParentHomepageActivity home = Robolectric.buildActivity(ParentHomepageActivity.class,
                ActivityRouter.createIntent(app, "parent_homepage")).setup().get();
        AppRunner.idle(300);
        holder(home, ParentHomepageActivity.ProfileSectionHolder.class, null).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(10000, started.requestCode);
        KickoffActivity kickoff = Robolectric.buildActivity(KickoffActivity.class, started.intent).setup().get();
        View content = kickoff.findViewById(android.R.id.content);
        find(content, EditText.class).setText(email);
        find(content, android.widget.Button.class).performClick();
        AppRunner.idle(300);
        shadowOf(home).receiveResult(started.intent, shadowOf(kickoff).getResultCode(), shadowOf(kickoff).getResultIntent());
        AppRunner.idle(300);
        return home;
    }

    private Kid kidNamed(String name) {
        for (Kid kid : ApplicationImpl.instance.getDataManager().getAllKids()) {
            if (kid.getName().equals(name)) {
                return kid;
            }
        }
        return null;
    }

    private ParentFamilyActivity openFamilyPage(ParentHomepageActivity home) {
        ((ParentHomepageActivity.ItemSectionHolder) holder(home, ParentHomepageActivity.ItemSectionHolder.class, "account"))
                .iconView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ParentFamilyActivity.class.getName(), intent.getComponent().getClassName());
        ParentFamilyActivity family = (ParentFamilyActivity) Robolectric.buildActivity(ParentFamilyActivity.class, intent).setup().get();
        AppRunner.idle(300);
        return family;
    }

    private static DocumentSnapshot read(DocumentReference ref) {
        return ref.get().getResult();
    }

    @Test
    public void signInCreatesTheFamilyAndAKidAddedOnTheFamilyPageArrivesInTheStore() throws Exception {
        AppRunner.addKids("Anna");
        ParentHomepageActivity home = Robolectric.buildActivity(ParentHomepageActivity.class,
                ActivityRouter.createIntent(app, "parent_homepage")).setup().get();
        AppRunner.idle(300);
        holder(home, ParentHomepageActivity.ProfileSectionHolder.class, null).itemView.performClick();
        KickoffActivity kickoff = Robolectric.buildActivity(KickoffActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        // an empty e-mail is refused on the sign-in screen
        find(kickoff.findViewById(android.R.id.content), android.widget.Button.class).performClick();
        AppRunner.idle(100);
        assertNotNull(find(kickoff.findViewById(android.R.id.content), EditText.class).getError());
        assertFalse(kickoff.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // a kid with a photo of her own: the sign-in's sync uploads it to storage
        File photo = new File(app.getFilesDir(), "anna.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Kid anna = kidNamed("Anna");
        anna.setAvatar(photo.getPath());
        ApplicationImpl.instance.getDataManager().updateKid(anna);

        home = signIn("dad@example.com");
        DocumentSnapshot family = read(FamilyUtils.currentFamilyDocument());
        assertEquals(app.getString(R.string.family_default_name), family.getString("name"));
        anna = kidNamed("Anna");
        DocumentSnapshot remoteAnna = read(FamilyUtils.kidsCollection().document(anna.getRemoteId()));
        assertEquals("Anna", remoteAnna.getString("name"));
        // the stored photo is there to delete
        assertTrue(FirebaseStorage.getInstance().getReferenceFromUrl(remoteAnna.getString("avatar")).delete().isSuccessful());

        // the profile screen's update reaches the parent's entry in the family
        app.sendBroadcast(new Intent("iwawaauth.intent.action.PROFILE_UPDATED")
                .putExtra("iwawaauth.intent.extra.PROFILE_NAME", "Dad"));
        AppRunner.idle(300);
        assertEquals("Dad", read(FamilyUtils.currentFamilyDocument().collection("parents")
                .document(FamilyUtils.currentUserId())).getString("name"));

        ParentFamilyActivity page = openFamilyPage(home);
        int add = page.rows.indexOf(R.string.add_kid_account);
        page.listView.performItemClick(null, add, add);
        Intent edit = shadowOf(page).getNextStartedActivity();
        KidAccountEditActivity form = Robolectric.buildActivity(KidAccountEditActivity.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.et_name)).setText("Ben");
        AppUtils.lastClickTime = 0L;
        form.findViewById(R.id.btn_save).performClick();
        AppRunner.idle(300);
        Kid ben = kidNamed("Ben");
        assertEquals("Ben", read(FamilyUtils.kidsCollection().document(ben.getRemoteId())).getString("name"));
    }

    @Test
    public void kidsAndWebsitesChangedOnAnotherDeviceChangeHere() {
        AppRunner.addKids("Anna", "Ben");
        signIn("mum@example.com");
        Kid anna = kidNamed("Anna");
        OtherDevice other = new OtherDevice();
        HashMap<String, Object> rename = new HashMap<>();
        rename.put("name", "Annie");
        other.kid(anna.getRemoteId()).update(rename);
        other.kid(kidNamed("Ben").getRemoteId()).delete();
        other.kid(anna.getRemoteId()).collection("data").document("timeLimits")
                .set(new RemoteTimeLimits(TimeLimitMode.DAILY.toString(), new HashMap<String, TimeLimit>()));
        other.family().collection("websites").document("w1").set(new RemoteWebsite("w1", "Zoo", "https://zoo.example"));
        AppRunner.idle(300);
        HomeDataStore dataStore = ApplicationImpl.instance.getDataManager();
        assertEquals("Annie", dataStore.getKidById(anna.getId()).getName());
        assertEquals(TimeLimitMode.DAILY.toString(), dataStore.getKidById(anna.getId()).getTimeLimitMode());
        assertNull(kidNamed("Ben"));
        assertEquals("https://zoo.example", dataStore.getWebsiteByRemoteId("w1").getUrl());
    }

    @Test
    public void aKidAddedOnAnotherDeviceArrivesOnTheKidLoginPage() {
        AppRunner.addKids("Anna");
        ParentHomepageActivity home = signIn("dad@example.com");
        OtherDevice other = new OtherDevice();
        DocumentReference zoe = other.family().collection("kids").document();
        zoe.set(new RemoteKid(zoe.getId(), "Zoe", "GIRL", null, "", null, "NONE", null));
        AppRunner.idle(300);
        ParentFamilyActivity page = openFamilyPage(home);
        assertEquals(2, page.kids.size());
        assertEquals("Zoe", page.kids.get(1).getName());
        // the signed-in parent's row (an e-mail sign-in has no name) has a title
        TextView parentRow = page.adapter.getView(0, null, page.listView).findViewById(R.id.txt_title);
        assertFalse(TextUtils.isEmpty(parentRow.getText()));
        KidLoginPageActivity login = Robolectric.buildActivity(KidLoginPageActivity.class,
                ActivityRouter.createIntent(app, "kid_login_page")).setup().get();
        AppRunner.idle(300);
        assertNotNull(KidLoginPageTest.profile(login, "Zoe"));
        assertNotNull(KidLoginPageTest.profile(login, "Anna"));
    }

    @Test
    public void theParentsExtraTimeLiftsATimeLockSetOnAnotherDevice() {
        AppRunner.addKids("Anna");
        signIn("dad@example.com");
        Kid anna = kidNamed("Anna");
        KidTimeLock lock = new KidTimeLock();
        lock.setStartTime(new Date());
        lock.setDuration(30);
        new OtherDevice().kid(anna.getRemoteId()).collection("data").document("timeLock").set(lock);
        AppRunner.idle(300);
        assertTrue(AppContextHolder.isLocked(authManager.timeLocks.get(anna.getId())));

        // the rest page's extra minutes (after the parent's PIN) start the fast channel for the active kid
        ApplicationImpl.instance.getDataManager().setActiveKid(anna.getId());
        Intent extra = new Intent("iwawahome2.intent.action.TIME_LIMIT_SERVICE").setPackage(app.getPackageName())
                .putExtra("iwawahome2.intent.extra.fast_channel", true).putExtra("iwawahome2.intent.extra.fast_channel_time", 10);
        ServiceController<TimeLimitService> service = Robolectric.buildService(TimeLimitService.class, extra).create().startCommand(0, 1);
        AppRunner.idle(300);
        service.destroy();
        assertFalse(authManager.timeLocks.containsKey(anna.getId()));
    }

    /** The store as another parent's device writes it. */
    private static final class OtherDevice {
        final FirebaseFirestore store = FirebaseFirestore.getInstanceOfAnotherDevice();

        DocumentReference family() {
            return store.collection("families").document(FamilyUtils.currentUserId());
        }

        DocumentReference kid(String remoteId) {
            return family().collection("kids").document(remoteId);
        }
    }

    @Test
    public void anAddFamilyRequestIsAcceptedAndAnotherRefused() {
        AppRunner.addKids("Anna");
        ParentHomepageActivity home = signIn("owner@example.com");
        OtherDevice other = new OtherDevice();
        for (String name : new String[]{"Grandpa", "Stranger"}) {
            AddFamilyRequest request = new AddFamilyRequest();
            request.setUid(name.toLowerCase());
            request.setName(name);
            other.family().collection("addRequests").document(request.getUid()).set(request);
        }
        ParentFamilyActivity page = openFamilyPage(home);
        assertEquals(2, page.addFamilyRequests.size());
        for (int i = 0; i < page.rows.size(); i++) {
            Object row = page.rows.get(i);
            if (row instanceof AddFamilyRequest) {
                View view = page.adapter.getView(i, null, page.listView);
                view.findViewById("Grandpa".equals(((AddFamilyRequest) row).getName()) ? R.id.btn_accept : R.id.btn_refuse).performClick();
            }
        }
        AppRunner.idle(300);
        assertEquals(0, page.addFamilyRequests.size());
        assertEquals(2, page.familyParents.size());
        assertEquals("MEMBER", read(other.family().collection("parents").document("grandpa")).getString("role"));
        assertFalse(read(other.family().collection("parents").document("stranger")).exists());
        assertEquals(Boolean.TRUE, read(other.family()).get("parents.grandpa"));
    }

    @Test
    public void signOutClearsTheRemoteIds() {
        AppRunner.addKids("Anna");
        ParentHomepageActivity home = signIn("gran@example.com");
        assertFalse(TextUtils.isEmpty(kidNamed("Anna").getRemoteId()));
        holder(home, ParentHomepageActivity.ProfileSectionHolder.class, null).itemView.performClick();
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        find(profile.findViewById(android.R.id.content), android.widget.Button.class).performClick();
        AppRunner.idle(300);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(TextUtils.isEmpty(kidNamed("Anna").getRemoteId()));
        assertNull(authManager.kidsListener);
    }

    @Test
    public void theQrCodeHoldsTheFamilyId() throws Exception {
        ParentHomepageActivity home = signIn("uncle@example.com");
        ParentFamilyActivity page = openFamilyPage(home);
        int qr = page.rows.indexOf(R.string.family_qrcode);
        page.listView.performItemClick(null, qr, qr);
        ParentFamilyQRCodeActivity code = Robolectric.buildActivity(ParentFamilyQRCodeActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // the code is drawn on a background thread
        for (int i = 0; i < 100 && code.qrCodeTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            AppRunner.idle(100);
        }
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(FamilyUtils.currentUserId(), text);
    }
}
