/*
 * Two constants with no fields or methods; BOY is ordinal 0.
 */
package com.ralnoro.iwawahome2.enums;

/**
 * 性别
 */
public enum Gender {
    BOY, GIRL
}
