/*
 * Refreshes the owner's family state when a task completes, whatever its outcome;
 * FamilyCreateListener uses it after committing a new family.
 */
package app.sync;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class RefreshOnCompleteListener implements OnCompleteListener<Void> {
    public final AuthManager owner;

    public RefreshOnCompleteListener(AuthManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        AuthManager.refreshFamilyState(owner);
    }
}
