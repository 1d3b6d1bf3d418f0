package com.ralnoro.iwawahome2.ui.widget;

import java.util.List;

public class PatternUtils {

    /**
     * The stored form of a pattern from PatternPasswordView: one digit per cell (0-8, row by
     * row), in drawing order, so the top row left to right and then the centre is "0124".
     */
    public static String patternToString(List<Integer> cells) {
        StringBuilder sb = new StringBuilder();
        for (int cell : cells) {
            sb.append((char) ('0' + cell));
        }
        return sb.toString();
    }
}
