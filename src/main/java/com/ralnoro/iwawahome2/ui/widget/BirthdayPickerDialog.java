package com.ralnoro.iwawahome2.ui.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/** The date picker for a kid's birthday. */
public class BirthdayPickerDialog extends DatePickerDialog {

    public BirthdayPickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
