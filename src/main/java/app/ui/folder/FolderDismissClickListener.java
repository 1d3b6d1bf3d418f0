/*
 * Click handler that hides the soft keyboard for the folder-name field, then closes the
 * AppFolderLayout's dialog. AppUtils.isDoubleClick and the layout's shared busy flag filter
 * repeated taps. The flag is set before any work is done, and this listener never clears it, so
 * any listener that checks it ignores later taps.
 */
package app.ui.folder;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.util2.AppUtils;

import com.ralnoro.iwawahome2.ui.widget.AppFolderLayout;

public final class FolderDismissClickListener implements View.OnClickListener {

    public final AppFolderLayout folderLayout;

    public FolderDismissClickListener(AppFolderLayout appFolderLayout) {
        this.folderLayout = appFolderLayout;
    }

    @Override
    public final void onClick(View v) {
        if (!AppUtils.isDoubleClick()
                && !this.folderLayout.busy) {
            this.folderLayout.busy = true;
            InputMethodManager inputMethodManager = (InputMethodManager)
                    this.folderLayout.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    folderLayout.folderNameInput.getWindowToken(), 0);
            this.folderLayout.dialog.dismiss();
        }
    }

}
