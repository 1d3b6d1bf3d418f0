/*
 * Handles the save button on the kid account editor. It checks the entered name, updates the Kid
 * bean, and either inserts a new kid with config defaults or updates an existing one and renames
 * that kid's folders and settings file. When a family kids collection exists, it writes the kid
 * (and, for a new kid, its time limits) to Firestore in one batch. It closes the screen either
 * way.
 */
package com.ralnoro.iwawahome2.ui;

import android.text.TextUtils;
import android.view.View;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.TimeLimit;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.realtime.models.RemoteKid;
import com.ralnoro.iwawahome2.realtime.models.RemoteTimeLimits;

import app.config.xml.AlbumPaths;
import app.config.xml.BackgroundWorker;
import app.config.xml.ConfigLoader;
import app.config.xml.KidSettings;
import app.config.xml.KidsConfigParser;
import app.config.xml.StorageVolumes;
import app.data.HomeDataStore;
import app.family.FamilyUtils;
import app.util2.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public final class KidAccountSaveClickListener implements View.OnClickListener {
    public final KidAccountEditActivity activity;

    public KidAccountSaveClickListener(KidAccountEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        KidAccountEditActivity editActivity = this.activity;
        // Ignores the click on a double click, when no kid is loaded, or while an earlier save is
        // still in progress.
        if (!(AppUtils.isDoubleClick() || editActivity.kid == null || editActivity.saving)) {
            editActivity.name = editActivity.nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(editActivity.name)) {
                editActivity.nameEdit.setError(editActivity.getString(R.string.kid_name_cannot_be_empty));
                return;
            }
            boolean isNameExist = false;
            // Rejects a name used by another kid, ignoring case. The kid being edited is skipped
            // by id. Example: with an existing "Mia", typing "mia" for a different kid shows
            // name_had_exist. A kid with an empty id is compared as "".
            if (editActivity.kids != null && editActivity.kids.size() > 0) {
                Iterator it = editActivity.kids.iterator();
                while (it.hasNext()) {
                    Kid k = (Kid) it.next();
                    String otherKidId = TextUtils.isEmpty(k.getId()) ? "" : k.getId();
                    if (!otherKidId.equals(editActivity.kid.getId()) && k.getName().equalsIgnoreCase(editActivity.name)) {
                        isNameExist = true;
                        break;
                    }
                }
            }
            if (isNameExist) {
                editActivity.nameEdit.setError(editActivity.getString(R.string.name_had_exist));
                return;
            }
            editActivity.hideSoftInput();
            // The previously stored storage root is read here, before anything is written, for the
            // album handling of a new kid below.
            String extStoragePathHistory = editActivity.getDataManager().getSetting("key_storage");
            // Runs before StorageVolumes.volumePaths is iterated in the rename branch.
            StorageVolumes.discoverVolumes(editActivity);
            // Set before any write so that repeat clicks are ignored. This method never clears it,
            // because the activity finishes at the end.
            editActivity.saving = true;
            String oldName = editActivity.kid.getName();
            System.out.println("mAvatar:" + editActivity.avatar);
            editActivity.kid.setAvatar(editActivity.avatar);
            editActivity.kid.setGender(editActivity.gender);
            editActivity.kid.setName(editActivity.name);
            System.out.println("mIsCreateKid:" + editActivity.isNewKid);
            if (editActivity.isNewKid) {
                // Spreads new kids across four login themes by the current kid count. Example:
                // with 5 kids the theme is "1". Here kids must be non-null.
                editActivity.kid.setLoginTheme("" + (editActivity.kids.size() % 4));
                // Defaults for a new kid come from the XML configuration. When that yields no kid,
                // the icon size and background are left as they were.
                Kid configKid = KidsConfigParser.readKid(editActivity, R.xml.configuration);
                if (configKid != null) {
                    if ("large".equals(configKid.getmDesktopIconSize())) {
                        editActivity.kid.setmDesktopIconSize("large");
                    } else {
                        editActivity.kid.setmDesktopIconSize("normall");
                    }
                    editActivity.kid.setBackground(configKid.getBackground());
                }
                String newKidId = editActivity.getDataManager().insertKid(editActivity.kid);
                // An id of "-1" from insertKid skips the album, restriction, whitelist and sound
                // setup. The remote sync below still runs.
                if (!"-1".equals(newKidId)) {
                    editActivity.kid.setId(newKidId);
                    String extStoragePathCurr = AlbumPaths.ROOT;
                    AlbumPaths.ensureAlbumDir(extStoragePathCurr, editActivity.kid.getName());
                    // The album is also created on the previous root, and that root is then passed
                    // to deleteAlbum. This happens only when a previous root was recorded, differs
                    // from the current one, and its storage is available.
                    if (!(extStoragePathHistory == null || extStoragePathCurr.equals(extStoragePathHistory) || !AlbumPaths.isStorageAvailable(editActivity, extStoragePathHistory))) {
                        AlbumPaths.ensureAlbumDir(extStoragePathHistory, editActivity.kid.getName());
                        AlbumPaths.deleteAlbum(extStoragePathHistory);
                    }
                    HomeDataStore dataStore = editActivity.getDataManager();
                    editActivity.kid.getName();
                    // Both imports are keyed by the new local id, so they must run after
                    // insertKid.
                    ConfigLoader.importKidRestrictions(editActivity, dataStore, R.xml.configuration, newKidId);
                    ConfigLoader.importWhitelist(editActivity, editActivity.getDataManager(), R.xml.configuration, newKidId, AccessStatus.ENABLE.toString());
                    if (configKid != null) {
                        int i;
                        if ("TRUE".equals(configKid.getmBackgroundMusic())) {
                            // Only the first three entries of each key array are set, so both
                            // arrays need at least three elements.
                            for (i = 0; i < 3; i++) {
                                KidSettings.putBoolean(editActivity, editActivity.kid, KidAccountEditActivity.backgroundMusicKeys[i], true);
                            }
                        }
                        if ("TRUE".equals(configKid.getmSoundEffect())) {
                            for (i = 0; i < 3; i++) {
                                KidSettings.putBoolean(editActivity, editActivity.kid, KidAccountEditActivity.soundEffectKeys[i], true);
                            }
                        }
                    }
                }
            } else {
                // Stores the background and the selected theme joined by a colon. Example: "bg"
                // and "2" become "bg:2".
                editActivity.kid.setBackground(editActivity.kid.getBackground() + ":" + editActivity.kid.getThemeSelect());
                editActivity.getDataManager().updateKid(editActivity.kid);
                // The comparison ignores case, so changing only the case of the name renames
                // nothing.
                if (!editActivity.name.equalsIgnoreCase(oldName)) {
                    // Rename the kid's album folders on every storage volume
                    Iterator volumeIterator = StorageVolumes.volumePaths.iterator();
                    while (volumeIterator.hasNext()) {
                        String vol = (String) volumeIterator.next();
                        String newAlbum = editActivity.name;
                        // Each pass renames under AlbumPaths.ROOT. Only the BackgroundWorker
                        // receives the per-volume old and new album paths.
                        File parent = new File(AlbumPaths.ROOT + File.separator + AlbumPaths.IMAGES);
                        File newAlbumFile = new File(parent, AlbumPaths.filterInvalidChars(newAlbum));
                        File oldAlbumFile = new File(parent, AlbumPaths.filterInvalidChars(oldName));
                        if (oldAlbumFile.exists()) {
                            oldAlbumFile.renameTo(newAlbumFile);
                        } else {
                            newAlbumFile.mkdirs();
                        }
                        String albumSuffix = AlbumPaths.IMAGES;
                        new BackgroundWorker(editActivity, AlbumPaths.albumDir(vol, oldName, albumSuffix).getAbsolutePath() + File.separator, AlbumPaths.albumDir(vol, editActivity.name, albumSuffix).getAbsolutePath() + File.separator).start();
                    }
                    // The kid's settings XML file is named after the kid, so it is renamed from
                    // the old name to the new one.
                    new File(KidSettings.kidDataDir(editActivity) + File.separator + KidSettings.toFileName(oldName) + ".xml").renameTo(new File(KidSettings.kidDataDir(editActivity) + File.separator + KidSettings.toFileName(editActivity.kid.getName()) + ".xml"));
                }
            }
            // Remote sync happens only when FamilyUtils provides a kids collection.
            if (FamilyUtils.kidsCollection() != null) {
                DocumentReference doc;
                // A kid without a remote id gets a newly generated Firestore document id, which is
                // stored on the bean and in the local data store.
                if (TextUtils.isEmpty(editActivity.kid.getRemoteId())) {
                    doc = FamilyUtils.kidsCollection().document();
                    editActivity.kid.setRemoteId(doc.getId());
                    editActivity.getDataManager().setKidRemoteId(editActivity.kid.getId(), doc.getId());
                } else {
                    doc = FamilyUtils.kidsCollection().document(editActivity.kid.getRemoteId());
                }
                String newAvatar = editActivity.avatar;
                String originalAvatar = editActivity.originalAvatar;
                // When the avatar changed, the old one is deleted from Firebase Storage. Values
                // shorter than 3 characters are skipped. A value that is not a Storage URL makes
                // getReferenceFromUrl throw, and that exception is caught and printed. The delete
                // is not awaited.
                if (originalAvatar == null || !originalAvatar.equals(newAvatar)) {
                    if (!(editActivity.originalAvatar == null || editActivity.originalAvatar.length() < 3)) {
                        try {
                            StorageReference photoRef = FirebaseStorage.getInstance().getReferenceFromUrl(editActivity.originalAvatar);
                            if (photoRef != null) {
                                photoRef.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The batch commits the kid document and, for a new kid, its time limits together
                // or not at all.
                WriteBatch batch = FirebaseFirestore.getInstance().batch();
                batch.set(doc, new RemoteKid(doc.getId(), editActivity.kid.getName(), editActivity.kid.getGender(), null, newAvatar, editActivity.kid.getPassword(), editActivity.kid.getPasswordType(), editActivity.kid.getCreatedTime()));
                if (editActivity.isNewKid) {
                    String timeLimitMode = editActivity.kid.getTimeLimitMode();
                    HomeDataStore dataStore = editActivity.getDataManager();
                    String kidLocalId = editActivity.kid.getId();
                    HashMap<String, TimeLimit> timeLimits;
                    // Reads the time limits while holding the data store's lock.
                    synchronized (dataStore) {
                        timeLimits = dataStore.timeLimitDao.loadTimeLimits(kidLocalId);
                    }
                    RemoteTimeLimits limits = new RemoteTimeLimits(timeLimitMode, timeLimits);
                    batch.set(FamilyUtils.timeLimitDocument(editActivity.kid.getRemoteId()), limits);
                }
                String remoteId = editActivity.kid.getRemoteId();
                // The remote id is captured now and passed to the completion listener.
                batch.commit().addOnCompleteListener(new KidAccountSaveCompleteListener(editActivity, remoteId));
            }
            // Runs right after the commit starts, without waiting for it, and also when no remote
            // sync took place.
            editActivity.finish();
        }
    }
}
