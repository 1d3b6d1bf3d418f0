/*
 * Runs after the batch that pushes new kids has committed. On success it marks each pushed remote
 * kid id synced with the owner, then starts one upload per avatar, from the local file path to its
 * prepared storage reference. On failure nothing is marked and no avatar is uploaded.
 */
package app.sync;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class KidSyncFinishListener implements OnCompleteListener<Void> {
    public final AuthManager owner;
    public final ArrayList<String> pushedRemoteKidIds;
    public final HashMap<StorageReference, String> avatarsToUpload;

    public KidSyncFinishListener(AuthManager owner, ArrayList<String> pushedRemoteKidIds, HashMap<StorageReference, String> avatarsToUpload) {
        this.owner = owner;
        this.pushedRemoteKidIds = pushedRemoteKidIds;
        this.avatarsToUpload = avatarsToUpload;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            for (String kidId : pushedRemoteKidIds) {
                owner.markKidSynced(kidId);
            }

            if (avatarsToUpload.size() > 0) {
                for (Map.Entry<StorageReference, String> entry : avatarsToUpload.entrySet()) {
                    // Each map value is a local file path turned into a file URI. Success goes to
                    // UploadSuccessListener; no failure listener is attached here.
                    entry.getKey().putFile(Uri.fromFile(new File(entry.getValue())))
                            .addOnSuccessListener(new UploadSuccessListener());
                }
            }
        }
    }
}
