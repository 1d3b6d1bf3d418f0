/*
 * Dialog key listener for an AppFolderLayout. Back dismisses the folder dialog and is consumed by
 * returning true; every other key code returns false and is passed on to the dialog's default
 * handling.
 */
package app.ui.folder;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ralnoro.iwawahome2.ui.widget.AppFolderLayout;

public final class FolderKeyDismissListener implements DialogInterface.OnKeyListener {

    public final AppFolderLayout folderLayout;

    public FolderKeyDismissListener(AppFolderLayout appFolderLayout) {
        this.folderLayout = appFolderLayout;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }

        folderLayout.dialog.dismiss();
        return true;
    }
}
