/*
 * Three constants; KIDHOME and KIDHOME_CHANNEL are separate values with distinct ordinals.
 */
package com.ralnoro.iwawahome2.enums;

/**
 * 家长界面跳转入口
 */
public enum JumpParentspage{
    RESTPAGE,KIDHOME,KIDHOME_CHANNEL
}
