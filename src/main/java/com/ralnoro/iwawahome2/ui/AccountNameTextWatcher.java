package com.ralnoro.iwawahome2.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.config.xml.AlbumPaths;

/**
 * Strips characters AlbumPaths rejects from the name as it is typed.
 */
public final class AccountNameTextWatcher implements TextWatcher {
    public final KidAccountEditActivity activity;

    public AccountNameTextWatcher(KidAccountEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        try {
            String string = activity.nameEdit.getText().toString();
            String filtered = AlbumPaths.filterInvalidChars(string);
            if (!string.equals(filtered)) {
                // Assumes one character was removed. An out-of-range selection throws and is only
                // logged; the caret is then where the pass for the new text left it, at the end.
                int selection = activity.nameEdit.getSelectionStart() - 1;
                // setText calls this watcher again; the second pass finds nothing to strip, so it
                // stops there.
                activity.nameEdit.setText(filtered);
                activity.nameEdit.setSelection(selection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A whole new text (setText) puts the caret at its end; an edit keeps the caret where it is.
        if (start == 0 && count == charSequence.length()) {
            EditText editText = activity.nameEdit;
            editText.setSelection(editText.length());
        }
    }
}
