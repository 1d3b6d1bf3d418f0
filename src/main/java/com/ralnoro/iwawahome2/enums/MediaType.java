/*
 * Five constants in declaration order, UNKNOW ordinal 0 through VISUAL ordinal 4.
 */
package com.ralnoro.iwawahome2.enums;

/**
 * 媒体类型
 */
public enum MediaType {
    UNKNOW, MUSIC, VIDEO, IMAGE, VISUAL
}
