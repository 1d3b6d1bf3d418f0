package com.ralnoro.iwawahome2.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/** A dialog with one text field for a kid's name. */
public class NameEditDialog extends AlertDialog {
    private final EditText nameEdit;

    public NameEditDialog(Context context, int theme) {
        super(context, theme);
        nameEdit = new EditText(context);
        nameEdit.setSingleLine(true);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        setView(nameEdit);
    }

    public void setName(String name) {
        nameEdit.setText(name);
        nameEdit.setSelection(nameEdit.length());
    }

    public String getName() {
        return nameEdit.getText().toString();
    }
}
