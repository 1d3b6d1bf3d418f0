package com.ralnoro.registerlib;

/**
 * 授权结果
 */
public enum AuthResult {
    /**
     * ordinal() runs from ALLOWED 0 through NONE 4.
     */
    ALLOWED, // 已注册
    APPROVED,// 注册审核中
    BLOCKED, // 授权被拒绝
    DISALLOWED,// 未注册
    NONE
}
