package com.ralnoro.iwawahome2.enums;

/**
 * 应用类型
 */
public enum AppCategory {
    /**
     * NULL is a named constant, distinct from a Java null reference.
     */
    GAME, LEARNING, STORY, DRAWING, CAMERA, WEB, OTHER, NULL;

    /**
     * The names of all categories in declaration order, NULL (an app with no category) last.
     */
    public static final String[] CATEGORIES = {GAME.name(), LEARNING.name(), STORY.name(),
            DRAWING.name(), CAMERA.name(), WEB.name(), OTHER.name(), NULL.name()};

    /**
     * The position of category in CATEGORIES, or -1 for an unknown name.
     */
    public static int indexOf(String category) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (CATEGORIES[i].equals(category)) {
                return i;
            }
        }
        return -1;
    }
}
