package com.ralnoro.iwawahome2.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;

/**
 * Opens the avatar picker as a single dialog with the "avatar-dialog" tag.
 */
public final class AvatarDialogClickListener implements View.OnClickListener {
    public final KidAccountEditActivity a;

    public AvatarDialogClickListener(KidAccountEditActivity kidAccountEditActivity) {
        this.a = kidAccountEditActivity;
    }

    @Override
    public final void onClick(View view) {
        KidAccountEditActivity kidAccountEditActivity = this.a;
        FragmentTransaction fragmentTransactionBeginTransaction = kidAccountEditActivity.getFragmentManager().beginTransaction();
        Fragment fragmentFindFragmentByTag = kidAccountEditActivity.getFragmentManager().findFragmentByTag("avatar-dialog");
        // Any dialog already showing is removed in the same transaction, so two never stack.
        if (fragmentFindFragmentByTag != null) {
            fragmentTransactionBeginTransaction.remove(fragmentFindFragmentByTag);
        }
        // Back-stack entry lets Back undo the transaction.
        fragmentTransactionBeginTransaction.addToBackStack(null);
        KidAccountEditActivity.AvatarSelectDialogFragment avatarSelectDialogFragment = new KidAccountEditActivity.AvatarSelectDialogFragment(0);
        avatarSelectDialogFragment.avatarNames = kidAccountEditActivity.avatarImages;
        avatarSelectDialogFragment.show(fragmentTransactionBeginTransaction, "avatar-dialog");
    }
}
