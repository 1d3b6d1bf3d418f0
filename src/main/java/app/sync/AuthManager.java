package app.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.WebsiteObject;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.TimeLimitMode;
import com.ralnoro.iwawahome2.enums.WebAccessMode;
import com.ralnoro.iwawahome2.realtime.events.KidDeletedEvent;
import com.ralnoro.iwawahome2.realtime.events.KidSyncedEvent;
import com.ralnoro.iwawahome2.realtime.events.KidTimeLockDeletedEvent;
import com.ralnoro.iwawahome2.realtime.events.KidTimeLockSyncedEvent;
import com.ralnoro.iwawahome2.realtime.events.KidWebsitesSyncedEvent;
import com.ralnoro.iwawahome2.realtime.events.TimeLimitsSyncedEvent;
import com.ralnoro.iwawahome2.realtime.models.KidTimeLock;
import com.ralnoro.iwawahome2.realtime.models.RemoteKid;
import com.ralnoro.iwawahome2.realtime.models.RemoteKidWebsites;
import com.ralnoro.iwawahome2.realtime.models.RemoteTimeLimits;
import com.ralnoro.iwawahome2.ui.CrashHandlerApplication;
import com.ralnoro.iwawahome2.utils.IdGenerator;

import org.greenrobot.eventbus.EventBus;

import app.config.xml.ConfigLoader;
import app.config.xml.KidsConfigParser;
import app.data.HomeDataStore;
import app.family.FamilyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Family cloud sync (Firestore), one per process; StartupTask starts it. It holds the listeners on
 * the signed-in family's kids and websites and, per kid, on the kid's data documents (timeLimits,
 * websites, timeLock), copies remote changes into the local database and posts the realtime
 * events that the screens and TimeLimitService subscribe to.
 */
public final class AuthManager {
    public static AuthManager instance;

    public final Context context;
    public final HomeDataStore homeDataStore;
    public int configResId;
    public boolean initialized;
    public FirebaseAuth.AuthStateListener authStateListener;
    public ProfileUpdateReceiver profileUpdateReceiver;
    public final AuthReceiver screenReceiver = new AuthReceiver();
    public ListenerRegistration kidsListener;
    public ListenerRegistration websiteListener;
    // data listeners by kid remote id
    public final HashMap<String, ListenerRegistration> kidDataListeners = new HashMap<>();
    // remote time locks by local kid id
    public final HashMap<String, KidTimeLock> timeLocks = new HashMap<>();

    private AuthManager(Context context) {
        this.context = context;
        this.homeDataStore = ((CrashHandlerApplication) context).getDataManager();
    }

    public static synchronized AuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Reads the family's kids and websites; their query listeners then attach the live listeners. */
    public static void refreshFamilyState(AuthManager manager) {
        if (FamilyUtils.isSignedIn()) {
            FamilyUtils.kidsCollection().get().addOnCompleteListener(new KidQueryCompleteListener(manager));
            FamilyUtils.websitesCollection().get().addOnCompleteListener(new WebsiteQueryCompleteListener(manager));
        }
    }

    /**
     * Writes a remote kid into the local kid with that remote id, or adds it as a new kid with the
     * configuration's defaults, and listens to the kid's data documents.
     */
    public static void syncKidFromRemote(AuthManager manager, String remoteId, RemoteKid remoteKid) {
        if (remoteKid == null) {
            return;
        }
        HomeDataStore dataStore = manager.homeDataStore;
        Kid kid = dataStore.getKidByRemoteId(remoteId);
        boolean isNew = kid == null;
        if (isNew) {
            // a new kid gets the same defaults as one added on the kid account screen
            ArrayList<Kid> kids = dataStore.getAllKids();
            kid = new Kid();
            kid.setRemoteId(remoteId);
            kid.setParentId(dataStore.getParentId());
            kid.setAvatar("0");
            kid.setTimeLimitMode(TimeLimitMode.WEEKLY.toString());
            kid.setWebAccessMode(WebAccessMode.LIMIT.toString());
            kid.setBackground("bg/skin_default");
            kid.setDesktopTheme("frame/skin_default");
            kid.setIdentification(IdGenerator.newId());
            kid.setLoginTheme("" + ((kids == null ? 0 : kids.size()) % 4));
            Kid configKid = KidsConfigParser.readKid(manager.context, manager.configResId);
            if (configKid != null) {
                kid.setmDesktopIconSize("large".equals(configKid.getmDesktopIconSize()) ? "large" : "normall");
                kid.setBackground(configKid.getBackground());
            }
        }
        kid.setName(remoteKid.getName());
        kid.setGender(remoteKid.getGender());
        kid.setBirthday(remoteKid.getBirthday());
        kid.setPassword(remoteKid.getPassword());
        kid.setPasswordType(remoteKid.getPasswordType());
        if (isNew) {
            String kidId = dataStore.insertKid(kid);
            if ("-1".equals(kidId)) {
                return;
            }
            kid.setId(kidId);
            ConfigLoader.importKidRestrictions(manager.context, dataStore, manager.configResId, kidId);
            ConfigLoader.importWhitelist(manager.context, dataStore, manager.configResId, kidId, AccessStatus.ENABLE.toString());
        } else {
            dataStore.updateKid(kid);
        }
        if (!manager.kidDataListeners.containsKey(remoteId)) {
            manager.kidDataListeners.put(remoteId, FamilyUtils.kidDataCollection(FamilyUtils.currentUserId(), remoteId)
                    .addSnapshotListener(new KidDataListener(manager, kid.getId())));
        }
    }

    public final void markKidSynced(String remoteId) {
        Kid kid = homeDataStore.getKidByRemoteId(remoteId);
        if (kid != null) {
            EventBus.getDefault().post(new KidSyncedEvent(kid));
        }
    }

    /** Removes a kid that the family no longer has, with all its local data. */
    public final void deleteKid(Kid kid) {
        if (kid == null) {
            return;
        }
        ConfigLoader.deleteKid(homeDataStore, kid.getId());
        timeLocks.remove(kid.getId());
        removeRemoteId(kid.getRemoteId());
        EventBus.getDefault().post(new KidDeletedEvent(kid));
    }

    /** Stops listening to the data documents of the kid with this remote id. */
    public final void removeRemoteId(String remoteId) {
        ListenerRegistration registration = kidDataListeners.remove(remoteId);
        if (registration != null) {
            registration.remove();
        }
    }

    public final void detachListeners() {
        if (kidsListener != null) {
            kidsListener.remove();
            kidsListener = null;
        }
        if (websiteListener != null) {
            websiteListener.remove();
            websiteListener = null;
        }
        for (ListenerRegistration registration : kidDataListeners.values()) {
            registration.remove();
        }
        kidDataListeners.clear();
    }

    /** Sign-out: no family data is followed or kept in memory any more. */
    public final void clearLocalState() {
        detachListeners();
        timeLocks.clear();
    }

    public final void clear() {
        clearLocalState();
    }

    /** Leaves sync off until StartupTask starts it again. */
    public final void stop() {
        clear();
        if (authStateListener != null) {
            FirebaseAuth.getInstance().removeAuthStateListener(authStateListener);
            authStateListener = null;
        }
        try {
            if (profileUpdateReceiver != null) {
                context.unregisterReceiver(profileUpdateReceiver);
                profileUpdateReceiver = null;
            }
            context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialized = false;
    }

    /** Screen on: the family is read again and the listeners come back; screen off: they are dropped. */
    public final class AuthReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                refreshFamilyState(AuthManager.this);
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                detachListeners();
            }
        }
    }

    /** A kid's data documents: timeLimits, websites and timeLock. */
    public static final class KidDataListener implements EventListener<QuerySnapshot> {
        public final AuthManager owner;
        public final String kidId;

        public KidDataListener(AuthManager owner, String kidId) {
            this.owner = owner;
            this.kidId = kidId;
        }

        @Override
        public void onEvent(QuerySnapshot value, FirebaseFirestoreException e) {
            if (e != null) {
                e.printStackTrace();
                return;
            }
            HomeDataStore dataStore = owner.homeDataStore;
            for (DocumentChange dc : value.getDocumentChanges()) {
                DocumentSnapshot doc = dc.getDocument();
                if (doc.getMetadata().hasPendingWrites()) {
                    continue;
                }
                boolean removed = dc.getType() == DocumentChange.Type.REMOVED;
                if ("timeLock".equals(doc.getId())) {
                    if (removed) {
                        owner.timeLocks.remove(kidId);
                        EventBus.getDefault().post(new KidTimeLockDeletedEvent(kidId));
                    } else {
                        KidTimeLock lock = doc.toObject(KidTimeLock.class);
                        owner.timeLocks.put(kidId, lock);
                        EventBus.getDefault().post(new KidTimeLockSyncedEvent(kidId, lock));
                    }
                } else if ("timeLimits".equals(doc.getId()) && !removed) {
                    RemoteTimeLimits limits = doc.toObject(RemoteTimeLimits.class);
                    dataStore.setTimeLimitMode(kidId, limits.getMode());
                    dataStore.saveTimeLimit(kidId, limits.getTimeLimits());
                    EventBus.getDefault().post(new TimeLimitsSyncedEvent(kidId));
                } else if ("websites".equals(doc.getId()) && !removed) {
                    RemoteKidWebsites websites = doc.toObject(RemoteKidWebsites.class);
                    ArrayList<String> webIds = new ArrayList<>();
                    if (websites.getWebsites() != null) {
                        for (Map.Entry<String, Boolean> entry : websites.getWebsites().entrySet()) {
                            WebsiteObject web = dataStore.getWebsiteByRemoteId(entry.getKey());
                            if (web != null && Boolean.TRUE.equals(entry.getValue())) {
                                webIds.add(web.getId());
                            }
                        }
                    }
                    dataStore.setWebAccessMode(kidId, websites.getWebAccessMode());
                    dataStore.deleteKidWebsites(kidId);
                    dataStore.insertKidWebsites(kidId, webIds, AccessStatus.ENABLE.toString());
                    EventBus.getDefault().post(new KidWebsitesSyncedEvent(kidId));
                }
            }
        }
    }
}
