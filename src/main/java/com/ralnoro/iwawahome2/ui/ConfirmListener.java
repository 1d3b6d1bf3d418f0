package com.ralnoro.iwawahome2.ui;

/** A confirm dialog's answer: OK, or cancel. */
public interface ConfirmListener extends ConfirmLayout.OnConfirmListener {
    void onCancel();
}
