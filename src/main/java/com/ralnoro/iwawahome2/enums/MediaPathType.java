/*
 * Four constants with no fields or methods, NORMAL ordinal 0, FOLDERNAME ordinal 3.
 */
package com.ralnoro.iwawahome2.enums;

/**
 * 媒体路径类型
 */
public enum MediaPathType {
    NORMAL, RECURSION, SET, FOLDERNAME
}
