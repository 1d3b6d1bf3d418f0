package com.ralnoro.iwawahome2.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.adapter.FolderActionListener;
import app.util2.AppUtils;

import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;

/** OK in the new-folder name dialog: the app at position becomes a new folder holding it. */
public final class NameDialogOkListener implements View.OnClickListener {
    public final int position;
    public final KidHomeAppInfo info;
    public final AppFolderLayout layout;
    public final FolderActionListener listener;

    public NameDialogOkListener(int position, KidHomeAppInfo info, AppFolderLayout layout, FolderActionListener listener) {
        this.position = position;
        this.info = info;
        this.layout = layout;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isDoubleClick() || layout.busy) {
            return;
        }
        String text = layout.folderNameInput.getText().toString().trim();
        // An empty name keeps the numbered name the dialog offered.
        final String name = text.isEmpty() ? layout.getFolderName() : text;
        layout.busy = true;
        ((InputMethodManager) layout.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(layout.folderNameInput.getWindowToken(), 0);
        layout.dialog.dismiss();
        layout.saveAndNotify(new FolderTask(layout, position) {
            @Override
            public void prepareTask() {
                FolderEdits.makeFolder(position, name);
            }
        }, listener, position);
    }
}
