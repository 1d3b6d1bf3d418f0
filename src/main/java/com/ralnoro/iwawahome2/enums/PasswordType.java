/*
 * Four constants, NONE first with ordinal 0, PATTERN last with ordinal 3.
 */
package com.ralnoro.iwawahome2.enums;

/**
 * 密码类型
 */
public enum PasswordType {
    NONE, NUMBER, CHARACTER, PATTERN
}
