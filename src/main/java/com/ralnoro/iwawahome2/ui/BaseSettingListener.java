package com.ralnoro.iwawahome2.ui;

/**
 * Common type of the listeners that setting panels hand around (KidPasswordSetting passes its
 * OnPasswordSettingListener on to NumberPasswordSetting). It declares no callbacks of its own.
 */
public interface BaseSettingListener {
}
