package com.ralnoro.iwawahome2.enums;

/**
 * 搜索权限管理模式
 */
public enum WebAccessMode {
    /**
     * Order LIMIT, FULL, FORBID matches TimeLimitCtrlMode, so ordinals line up.
     */
    LIMIT, // Limited Access
    FULL,  // Full Access
    FORBID // Forbid Access
}
