/*
 * Click handler that makes an AppFolderLayout invisible while it keeps its layout space. Double
 * taps are ignored, and so is any tap once the layout's busy flag is set; this handler sets that
 * flag first.
 */
package app.ui.folder;

import android.view.View;

import app.util2.AppUtils;

import com.ralnoro.iwawahome2.ui.widget.AppFolderLayout;

public final class FolderHideClickListener implements View.OnClickListener {

    public final AppFolderLayout folderLayout;

    public FolderHideClickListener(AppFolderLayout appFolderLayout) {
        this.folderLayout = appFolderLayout;
    }

    @Override
    public final void onClick(View v) {
        if (!AppUtils.isDoubleClick()
                && !this.folderLayout.busy) {
            this.folderLayout.busy = true;
            this.folderLayout.setVisibility(View.INVISIBLE);
        }
    }
}
