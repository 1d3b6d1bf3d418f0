package com.ralnoro.iwawahome2.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.adapter.FolderActionListener;
import app.config.xml.ZalvovexHomeApplication;
import app.util2.AppUtils;

import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;

/** OK in the rename dialog: the folder at position gets the typed name. */
public final class FolderNameConfirmListener implements View.OnClickListener {
    public final AppFolderLayout layout;
    public final int position;
    public final FolderActionListener listener;

    public FolderNameConfirmListener(AppFolderLayout layout, int position, FolderActionListener listener) {
        this.layout = layout;
        this.position = position;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isDoubleClick() || layout.busy) {
            return;
        }
        final String name = layout.folderNameInput.getText().toString().trim();
        layout.busy = true;
        ((InputMethodManager) layout.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(layout.folderNameInput.getWindowToken(), 0);
        layout.dialog.dismiss();
        // An empty or unchanged name changes nothing.
        if (name.isEmpty() || name.equals(layout.pendingName)) {
            return;
        }
        layout.saveAndNotify(new FolderTask(layout, position) {
            @Override
            public void prepareTask() {
                KidHomeAppInfo folder = (KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(position);
                folder.setAppName(name);
                folder.setAppFolderName(name);
            }
        }, listener, position);
    }
}
