/*
 * Two constants with no fields or methods; DEMO ordinal 0, PROP 1.
 */
package com.ralnoro.registerlib;

/**
 * 注册子类型
 */
public enum RegisterSubtype {
    DEMO, PROP
}
