/*
 * Reports every dialog key event as handled, so keys such as back never reach the dialog.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class ConsumeKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
