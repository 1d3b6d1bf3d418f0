package com.ralnoro.iwawahome2.ui;

/** The avatar panel's choices in the older kid account screen. */
public interface KidAvatarListener {
    void onAvatarSelected(String avatar);

    void onRemoveAvatarRequested();
}
