/*
 * Two constants with no fields or methods; DAILY ordinal 0, WEEKLY 1.
 */
package com.ralnoro.iwawahome2.enums;

public enum TimeLimitMode {
    DAILY, WEEKLY
}
