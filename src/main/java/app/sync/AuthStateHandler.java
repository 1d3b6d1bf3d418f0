/*
 * Reacts to Firebase sign-in changes for the owning AuthManager. On sign-in it fetches the current
 * family document and passes it to FamilyCreateListener with refresh on and creation off, so only
 * an existing family is refreshed. On sign-out it clears the owner's local state and blanks every
 * local kid's remote id while holding the data store's lock.
 */
package app.sync;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.data.HomeDataStore;
import app.data.KidProfileDao;
import app.family.FamilyUtils;

public final class AuthStateHandler implements FirebaseAuth.AuthStateListener {
    public final AuthManager owner;

    public AuthStateHandler(AuthManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

        if (firebaseUser != null) {
            FamilyUtils.currentFamilyDocument().get().addOnSuccessListener(new FamilyCreateListener(owner,
                    true, false));
        } else {
            owner.clearLocalState();
            HomeDataStore dataStore = owner.homeDataStore;
            synchronized (dataStore) {
                KidProfileDao kidDao = dataStore.kidDao;
                // clear the remote ids of all local kids
                try {
                    ContentValues values = new ContentValues();
                    values.put("remote_id", "");
                    // A null where clause and null arguments make the update hit every row of the
                    // kid table. Failures are printed and swallowed, so sign-out handling still
                    // finishes.
                    kidDao.dbHelper.getWritableDatabase().update("kid", values, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
