/*
 * Four constants in declaration order, CODE ordinal 0 through SN ordinal 3.
 */
package com.ralnoro.registerlib;

/**
 * 注册方式
 */
public enum RegisterType {
    CODE, CARD, MAC, SN
}
