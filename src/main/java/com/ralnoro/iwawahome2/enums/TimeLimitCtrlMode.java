package com.ralnoro.iwawahome2.enums;

public enum TimeLimitCtrlMode {
    /**
     * Shares constant names with WebAccessMode, but the two types stay distinct.
     */
    LIMIT, // Limit Time
    FULL,  // Full Access
    FORBID // Forbid Access
}
