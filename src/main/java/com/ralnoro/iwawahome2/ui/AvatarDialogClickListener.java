/*
 * On click, shows the avatar selection dialog for the edit activity. Any copy already shown under
 * the "avatar-dialog" tag is removed in the same transaction, so only one exists, and the
 * transaction goes on the back stack so Back pops the dialog.
 */
package com.ralnoro.iwawahome2.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;

public final class AvatarDialogClickListener implements View.OnClickListener {
    public final KidAccountEditActivity activity;

    public AvatarDialogClickListener(KidAccountEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        Fragment shownDialog = activity.getFragmentManager().findFragmentByTag("avatar-dialog");
        if (shownDialog != null) {
            transaction.remove(shownDialog);
        }
        transaction.addToBackStack(null);
        KidAccountEditActivity.AvatarSelectDialogFragment avatarSelectDialogFragment = new KidAccountEditActivity.AvatarSelectDialogFragment(0);
        // The avatar list is set before show commits the transaction.
        avatarSelectDialogFragment.avatarNames = activity.avatarImages;
        avatarSelectDialogFragment.show(transaction, "avatar-dialog");
    }
}
