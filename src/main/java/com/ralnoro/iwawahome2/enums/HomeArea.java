/*
 * Six constants in declaration order, LOGINHOME ordinal 0 through RESTHOME ordinal 5.
 */
package com.ralnoro.iwawahome2.enums;

/**
 * 主页目前所在界面
 */
public enum HomeArea {
    LOGINHOME, PARENTHOME, KIDHOME,
    BACKTOANDROID, MANAGEMENTAPPLICATION, RESTHOME
}
