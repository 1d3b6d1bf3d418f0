package com.ralnoro.iwawahome2.ui;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.ralnoro.iwawahome2.ui.widget.MaskButton;
import com.ralnoro.iwawahome2.ui.widget.MaskImageView;

/** The views of one kid slot in KidAccountActivity. */
class KidViewHolder {
    final KidAccountActivity activity;
    ImageView innerFrame;
    MaskImageView avatar;
    EditText nameEdit;
    EditText birthdayEdit;
    MaskButton passwordButton;
    RadioGroup genderGroup;
    ImageView maskView;
    ImageView addButton;

    KidViewHolder(KidAccountActivity activity) {
        this.activity = activity;
    }
}
