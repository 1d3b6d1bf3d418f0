/*
 * Success callback attached to each avatar upload started by KidSyncFinishListener; it does not
 * read the upload result.
 */
package app.sync;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

public final class UploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    @Override
    public final void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

    }
}
