/*
 * Two constants, so ENABLE has ordinal 0 and DISABLE ordinal 1.
 */
package com.ralnoro.iwawahome2.enums;

public enum AccessStatus {
    ENABLE, DISABLE
}
