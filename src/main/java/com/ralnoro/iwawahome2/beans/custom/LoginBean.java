package com.ralnoro.iwawahome2.beans.custom;

import com.ralnoro.iwawahome2.beans.StartPageInfo;

/**
 * The custom login page background: the same screen orientation and landscape and portrait image
 * files as a start page. It is Serializable through StartPageInfo, since the login page keeps it
 * in its saved state.
 */
public class LoginBean extends StartPageInfo {
}
