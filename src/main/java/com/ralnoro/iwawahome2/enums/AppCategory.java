package com.ralnoro.iwawahome2.enums;

/**
 * 应用类型
 */
public enum AppCategory {
    /**
     * NULL is a named constant, distinct from a Java null reference.
     */
    GAME, LEARNING, STORY, DRAWING, CAMERA, WEB, OTHER, NULL
}
