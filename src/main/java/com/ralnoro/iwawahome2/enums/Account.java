/*
 * Three constants in declaration order, BASIC ordinal 0 through PREMIUM ordinal 2.
 */
package com.ralnoro.iwawahome2.enums;

/**
 * 账号类型
 */
public enum Account {
    BASIC, PLUS, PREMIUM
}
