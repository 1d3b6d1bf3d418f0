/*
 * Three constants in declaration order: NONE 0, KID 1, PARENT 2.
 */
package com.ralnoro.iwawahome2.enums;

/**
 * 角色
 */
public enum Role {
    NONE, KID, PARENT
}
