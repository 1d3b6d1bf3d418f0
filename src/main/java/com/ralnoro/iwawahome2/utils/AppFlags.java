package com.ralnoro.iwawahome2.utils;

/**
 * Process-wide flags of the older screens.
 */
public final class AppFlags {
    /** Set once the parent account page has been opened. */
    public static boolean parentAccountOpen;
}
